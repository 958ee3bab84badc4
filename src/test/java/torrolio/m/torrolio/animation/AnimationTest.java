package torrolio.m.torrolio.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.renderscript.Matrix4f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torrolio.m.torrolio.animation.animatedModel.AnimatedModel;
import torrolio.m.torrolio.animation.animation.Quaternion;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

    private AnimatedModel load() throws Exception {
        AnimationLoader loader = new AnimationLoader(RuntimeEnvironment.getApplication().getAssets(), "mystery_woman.dae", "mystery_woman_path.obj");
        loader.start();
        loader.join();
        assertEquals(1, loader.getAnimatedModels().size());
        return loader.getAnimatedModels().get(0);
    }

    /** The point (x, y, z) moved by joint j's animated transform. */
    private float[] move(AnimatedModel character, int j, float x, float y, float z) {
        float[] m = character.getJointTransforms()[j].getArray();
        return new float[]{m[0] * x + m[4] * y + m[8] * z + m[12], m[1] * x + m[5] * y + m[9] * z + m[13], m[2] * x + m[6] * y + m[10] * z + m[14]};
    }

    @Test
    public void characterIsLoadedSkinnedAndSetOnItsPathInItsBindPose() throws Exception {
        AnimatedModel woman = load();
        assertEquals(2, woman.getJointCount());
        assertEquals(36 * 3, woman.getModel().getJointIDs().length);
        assertTrue(woman.isMoving());
        assertEquals(4, woman.getPath().size());
        assertArrayEquals(woman.getPath().get(0), woman.getModel().getPosition(), 0);
        // key frame 0 is the bind pose: every joint transform is the identity
        woman.update(0, 0, 1);
        float[] identity = new Matrix4f().getArray();
        float[] transforms = woman.getJointTransformsArray();
        for (int i = 0; i < transforms.length; i++) {
            assertEquals(identity[i % 16], transforms[i], 1e-5f);
        }
    }

    @Test
    public void poseIsInterpolatedBetweenTheKeyFramesAroundTheClock() throws Exception {
        AnimatedModel woman = load();
        // a 2 s loop: 1.5 s is 0.75 of the file's 1 s, halfway between the keys at 0.5 (20 degrees, raised 0.05) and 1 (0, 0)
        woman.update(2, 1500, 1);
        double a = Math.toRadians(10);
        float[] top = {(float) (0.3 * Math.cos(a) - 0.85 * Math.sin(a)), (float) (0.3 * Math.sin(a) + 0.85 * Math.cos(a) + 0.85 + 0.025), -0.2f};
        assertArrayEquals(top, move(woman, 1, 0.3f, 1.7f, -0.2f), 1e-4f);
        assertArrayEquals(new float[]{0.3f, 0.025f, -0.2f}, move(woman, 0, 0.3f, 0, -0.2f), 1e-5f);
        // i = 0 holds the pose
        woman.update(2, 1000, 0);
        assertArrayEquals(top, move(woman, 1, 0.3f, 1.7f, -0.2f), 1e-4f);
        // at the file's own speed 0.75 s more wraps the clock round to 0.5, the middle key frame
        woman.update(0, 750, 1);
        a = Math.toRadians(20);
        assertArrayEquals(new float[]{(float) (0.3 * Math.cos(a) - 0.85 * Math.sin(a)), (float) (0.3 * Math.sin(a) + 0.85 * Math.cos(a) + 0.9), -0.2f},
                move(woman, 1, 0.3f, 1.7f, -0.2f), 1e-4f);
    }

    @Test
    public void rotationMatricesSurviveTheQuaternionRoundTrip() {
        // one per branch of fromMatrix: a small angle, and half turns about x, y and z
        float[][] rotations = {{30, 0.36f, 0.48f, 0.8f}, {180, 1, 0, 0}, {180, 0, 1, 0}, {180, 0, 0, 1}};
        for (float[] r : rotations) {
            Matrix4f m = new Matrix4f();
            m.loadRotate(r[0], r[1], r[2], r[3]);
            assertArrayEquals(m.getArray(), Quaternion.fromMatrix(m).toRotationMatrix().getArray(), 1e-5f);
        }
    }
}
