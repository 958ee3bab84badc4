package torrolio.m.torrolio.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class TextureLoader {

    // Create textures for use in 3D models
    public static int loadTexture(final Context context, final int resourceId, final int arrayLevel)
    {
        final int[] textureHandle = new int[1];

        GLES30.glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] == 0)
        {
            return 0;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;   // No pre-scaling

        // Read in the resource
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        if (bitmap == null)
        {
            GLES30.glDeleteTextures(1, textureHandle, 0);

            return 0;
        }

        // Bind to the texture in OpenGL
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureHandle[0]);

        // Set filtering
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

        // Load the bitmap into the bound texture.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);

        // Generate MipMap
        GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);

        // Recycle the bitmap, since its data has been loaded into OpenGL.
        bitmap.recycle();

        // Unbind from the texture
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);

        return textureHandle[0];
    }

// Create textures for use in 3D models
    public static int loadTextureIDByFileAssets(AssetManager assetManager, String filePath, int numTextureUnit)
    {
        final int[] textureHandle = new int[1];

        GLES30.glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] == 0)
        {
            return 0;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;   // No pre-scaling

        InputStream istr = null;

        // Read in the resource
        try
        {
            istr = assetManager.open("Dream2/textures/" + filePath);
        }
        catch (IOException e) {
            System.out.println("texture file error: " + filePath + " " + e.getMessage());
        }

        try {
            final Bitmap bitmap = BitmapFactory.decodeStream(istr);
            if (istr != null) istr.close();

            if (bitmap == null) {
                GLES30.glDeleteTextures(1, textureHandle, 0);

                return 0;
            }


            // Bind to the texture in OpenGL
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + numTextureUnit);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureHandle[0]);

            // Set filtering
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

            // Load the bitmap into the bound texture.
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);

            // Generate MipMap
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);

            // Recycle the bitmap, since its data has been loaded into OpenGL.
            bitmap.recycle();

            // Unbind from the texture
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        }

        catch (FileNotFoundException e) {
            System.out.println("texture file not found: ");
        }

        catch (IOException e) {
            System.out.println("texture IOException: ");
        }

        return textureHandle[0];
    }


    // Create textures for use in 3D models
    public static int loadTextureIDByFile(String filePath, int numTextureUnit)
    {
        final int[] textureHandle = new int[1];

        GLES30.glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] == 0)
        {
            return 0;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;   // No pre-scaling

        File sdCard = Environment.getExternalStorageDirectory();
        String fileNamePath = sdCard.toString() + "/Dream2/textures/" + filePath;

        // Read in the resource
        try {
            FileInputStream inputStream = new FileInputStream(fileNamePath);

            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            if (bitmap == null) {
                GLES30.glDeleteTextures(1, textureHandle, 0);

                return 0;
            }


            // Bind to the texture in OpenGL
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + numTextureUnit);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureHandle[0]);

            // Set filtering
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

            // Load the bitmap into the bound texture.
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);

            // Generate MipMap
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);

            // Recycle the bitmap, since its data has been loaded into OpenGL.
            bitmap.recycle();

            // Unbind from the texture
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        }

        catch (FileNotFoundException e) {
          System.out.println("texture file not found: " + fileNamePath);
          GLES30.glDeleteTextures(1, textureHandle, 0);
          return 0;
        }

       catch (IOException e) {
            System.out.println("texture IOException: " + fileNamePath);
        }


        return textureHandle[0];
    }



    // Create textures for use in 3D models
    public static int loadTextureIDByBitmap(Bitmap bitmap, int numTextureUnit)
    {
        final int[] textureHandle = new int[1];

        GLES30.glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] == 0)
        {
            return 0;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;   // No pre-scaling

        if (bitmap == null) {
            GLES30.glDeleteTextures(1, textureHandle, 0);

            return 0;
        }

        // Bind to the texture in OpenGL
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + numTextureUnit);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureHandle[0]);

        // Set filtering
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

        // Load the bitmap into the bound texture.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);

        // Generate MipMap
        GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);

        // Unbind from the texture
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);

        return textureHandle[0];
    }
}
