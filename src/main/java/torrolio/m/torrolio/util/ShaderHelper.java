/*
 * Compiles GLSL source into GL shader objects and links a vertex and a fragment shader into a
 * program. The two public compile methods only choose the shader type for the shared private
 * compiler. Both compiling and linking check GL's status flag after the work call, so callers must
 * test the returned id for 0 before using it.
 */
package torrolio.m.torrolio.util;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles shaders and links programs. A failure is logged with GL's info log, and the object is
 * deleted and 0 returned.
 */
public class ShaderHelper {

    private static final String TAG = "ShaderHelper";

    public static int compileVertexShader(String shaderCode) {
        return compileShader(GLES20.GL_VERTEX_SHADER, shaderCode);
    }

    public static int compileFragmentShader(String shaderCode) {
        return compileShader(GLES20.GL_FRAGMENT_SHADER, shaderCode);
    }

    private static int compileShader(int type, String shaderCode) {
        final int shaderObjectId = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shaderObjectId, shaderCode);
        GLES20.glCompileShader(shaderObjectId);
        // GL hands the status back through an array, so one slot read at offset 0 holds the flag.
        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shaderObjectId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        // GL_FALSE is 0, so any nonzero status counts as compiled.
        if (compileStatus[0] == 0) {
            // The info log is read before the delete, because it belongs to the shader object.
            Log.e(TAG, "Compiling shader failed: " + GLES20.glGetShaderInfoLog(shaderObjectId));
            GLES20.glDeleteShader(shaderObjectId);
            return 0;
        }
        return shaderObjectId;
    }

    public static int linkProgram(int vertexShaderId, int fragmentShaderId) {
        final int programObjectId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programObjectId, vertexShaderId);
        GLES20.glAttachShader(programObjectId, fragmentShaderId);
        GLES20.glLinkProgram(programObjectId);
        final int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(programObjectId, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // As with compiling, a zero link status means failure. The program's log is read before
        // the program is deleted.
        if (linkStatus[0] == 0) {
            Log.e(TAG, "Linking program failed: " + GLES20.glGetProgramInfoLog(programObjectId));
            GLES20.glDeleteProgram(programObjectId);
            return 0;
        }
        return programObjectId;
    }
}
