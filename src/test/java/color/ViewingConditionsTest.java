/*
 * Checks that ViewingConditions turns its inputs into adapted values. The shared DEFAULT instance
 * is compared with fixed expected numbers within per-value tolerances. A second instance, made
 * with create using surround 0 and discounting on, is checked for its chroma, chromatic surround,
 * per-channel discount factors and background ratio.
 */
package color;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ViewingConditionsTest {

    @Test
    public void defaultConditionsAreSrgbsCam16Values() {
        ViewingConditions conditions = ViewingConditions.DEFAULT;
        // A tolerance of 1e-6, as used for chroma and surround, expects the exact constant up to
        // float rounding, while derived values get looser bounds such as 0.05.
        assertEquals(0.1842, conditions.getBackgroundRatio(), 1e-3);
        assertEquals(29.98, conditions.getAchromaticResponse(), 0.05);
        assertEquals(0.3884, conditions.getLuminanceAdaptation(), 1e-3);
        assertEquals(0.69, conditions.getChroma(), 1e-6);
        assertEquals(1.0, conditions.getChromaticSurround(), 1e-6);
        assertEquals(1.017, conditions.getBrightnessInducer(), 1e-3);
        assertEquals(1.909, conditions.getBaseExponential(), 1e-3);
    }

    @Test
    public void givenConditionsFollowSurroundAndDiscounting() {
        // Surround 0 must give chroma 0.525 and chromatic surround 0.8, both below the default's
        // 0.69 and 1.0.
        ViewingConditions dark = ViewingConditions.create(ColorMath.WHITE_POINT, 200f, 20f, 0f, true);
        assertEquals(0.525, dark.getChroma(), 1e-6);
        assertEquals(0.8, dark.getChromaticSurround(), 1e-6);
        float[] rgb = new float[3];
        // Builds the expected discount factors independently: each one is 100 divided by the white
        // point projected through one row of XYZ_TO_RGB, so with discounting on the test expects
        // them to depend only on the white point and not on the luminance 200.
        for (int i = 0; i < 3; i++) {
            float[] row = ColorMath.XYZ_TO_RGB[i];
            rgb[i] = 100f / (ColorMath.WHITE_POINT[0] * row[0] + ColorMath.WHITE_POINT[1] * row[1]
                    + ColorMath.WHITE_POINT[2] * row[2]);
        }
        assertArrayEquals(rgb, dark.getDiscountFactors(), 1e-5f);
        assertEquals(0.0298, dark.getBackgroundRatio(), 1e-3);
    }
}
