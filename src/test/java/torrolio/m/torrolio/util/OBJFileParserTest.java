/*
 * Runs OBJFileParser on a small inline OBJ and MTL by overriding readLines, so no asset manager is
 * needed. The test waits for the parser thread to finish, then runs the main looper so the
 * progress bar and text it updated show their final values. It then checks two models: a textured
 * quad split into triangles, with every material property, and a triangle re-indexed from 0, with
 * its bounds, centre and radius.
 */
package torrolio.m.torrolio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torrolio.m.torrolio.Material;
import torrolio.m.torrolio.Model;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OBJFileParserTest {

    /**
     * Two objects that share one normal: Floor is a quad written in v/vt/vn form, and Box is a
     * triangle in v//vn form with no texture coordinates.
     */
    private static final String OBJ = "mtllib level.mtl\no Floor\nv 0 0 0\nv 4 0 0\nv 4 0 -2\nv 0 0 -2\nvt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\n"
            + "vn 0 1 0\nusemtl Ground\nf 1/1/1 2/2/1 3/3/1 4/4/1\no Box\nv 1 1 1\nv 2 3 1\nv 1 1 4\nusemtl Red\nf 5//1 6//1 7//1\n";
    /**
     * Ground sets every property, including the alpha d and a Windows-style texture path; Red sets
     * only its diffuse colour. The blank line between them stays as an empty line after splitting.
     */
    private static final String MTL = "newmtl Ground\nNs 96\nKa 0.1 0.2 0.3\nKd 0.4 0.5 0.6\nKs 0.7 0.8 0.9\nKe 0.01 0.02 0.03\n"
            + "Ni 1.45\nd 0.5\nillum 3\nmap_Kd C:\\tex\\floor.png\n\nnewmtl Red\nKd 1 0 0\n";

    @Test
    public void objectsBecomeModelsWithFlatTrianglesMaterialsAndBounds() throws Exception {
        // The horizontal style gives the bar a real max and progress; any max works, as long as
        // the parser fills it to the end.
        ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(250);
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        OBJFileParser parser = new OBJFileParser(null, "level.obj", bar, text) {
            @Override
            ArrayList<String> readLines(String file) {
                // The file name picks the text: the constructor's file gets OBJ and any other
                // name, such as the mtllib reference, gets MTL. split drops only trailing empty
                // strings.
                return new ArrayList<String>(Arrays.asList((file.equals("level.obj") ? OBJ : MTL).split("\n")));
            }
        };
        parser.start();
        parser.join();
        // Applies the UI updates the parser posted to the main thread; without this the bar and
        // text would not be checked at their final values.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(250, bar.getProgress());
        assertEquals("100%", text.getText().toString());

        ArrayList<Model> models = parser.getModels();
        assertEquals(2, models.size());
        Model floor = models.get(0);
        assertEquals("Floor", floor.getName());
        // the quad is split into two triangles
        assertArrayEquals(new float[]{0, 0, 0, 4, 0, 0, 4, 0, -2, 0, 0, 0, 4, 0, -2, 0, 0, -2}, floor.getIndexedVertices(), 0);
        assertArrayEquals(new int[]{0, 1, 2, 0, 2, 3}, floor.getVertexIndices());
        assertArrayEquals(new float[]{0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0}, floor.getIndexedNormals(), 0);
        Material ground = floor.getMaterial();
        assertEquals("Ground", ground.getMatName());
        // The d value 0.5 becomes the fourth component of each of the ambient, diffuse, specular
        // and emission colours.
        assertArrayEquals(new float[]{0.1f, 0.2f, 0.3f, 0.5f}, ground.getMatAmbient(), 0);
        assertArrayEquals(new float[]{0.4f, 0.5f, 0.6f, 0.5f}, ground.getMatDiffuse(), 0);
        assertArrayEquals(new float[]{0.7f, 0.8f, 0.9f, 0.5f}, ground.getMatSpecular(), 0);
        assertArrayEquals(new float[]{0.01f, 0.02f, 0.03f, 0.5f}, ground.getMatEmission(), 0);
        assertEquals(1.45f, ground.getMatOpticalDensity(), 0);
        assertEquals(96f, ground.getMatShininess(), 0);
        assertEquals(3f, ground.getMatIllum(), 0);
        assertEquals(0.5f, ground.getMatTrasparency(), 0);
        // Only the part after the last backslash of map_Kd is kept.
        assertEquals("floor.png", ground.getTextureName());

        // the second object's global indices 5..7 become its own 0..2
        Model box = models.get(1);
        assertEquals("Red", box.getMaterial().getMatName());
        assertNull(box.getMaterial().getTextureName());
        assertArrayEquals(new int[]{0, 1, 2}, box.getVertexIndices());
        assertEquals(3, box.getRawVertices().length);
        // Box vertices (1,1,1), (2,3,1) and (1,1,4) give min (1,1,1) and max (2,3,4).
        assertArrayEquals(new float[]{1, 1, 1, 2, 3, 4}, new float[]{box.getMinX(), box.getMinY(), box.getMinZ(),
                box.getMaxX(), box.getMaxY(), box.getMaxZ()}, 0);
        // Midpoint of the bounds: ((1+2)/2, (1+3)/2, (1+4)/2).
        assertArrayEquals(new float[]{1.5f, 2, 2.5f}, box.getVolumeCenter(), 0);
        // Half the box diagonal: the extents 1, 2 and 3 give √(1+4+9)/2.
        assertEquals(Math.sqrt(14) / 2, box.getRadius(), 1e-6);
    }
}
