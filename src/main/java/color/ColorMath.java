/*
 * Static-only: the private constructor keeps it from being instantiated, and its members are
 * package-private, so only code in package color reaches them.
 */
package color;

/**
 * Colour-science constants and helpers for the CAM16 viewing conditions.
 */
final class ColorMath {

    /**
     * The D65 white point in XYZ, with Y = 100.
     */
    static final float[] WHITE_POINT = {95.047f, 100.0f, 108.883f};

    /**
     * XYZ to the cone responses (RGB) of CAM16's chromatic adaptation.
     */
    static final float[][] XYZ_TO_RGB = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}
    };

    private ColorMath() {
    }

    /**
     * The relative luminance Y (0 to 100) of a CIE lightness L*.
     */
    static float yFromLstar(float lstar) {
        // Above L* = 8 the cube of (L* + 16) / 116 is used, and below it a straight line; for L* =
        // 50, fy is about 0.569 and Y is about 18.4.
        float fy = (lstar + 16.0f) / 116.0f;
        float cube = fy * fy * fy;
        return 100.0f * (lstar > 8.0f ? cube : lstar / (24389.0f / 27.0f));
    }

    static float lerp(float start, float stop, float amount) {
        // amount is not clamped: lerp(10, 20, 0.25) is 12.5, and amounts outside 0 to 1
        // extrapolate.
        return start + (stop - start) * amount;
    }
}
