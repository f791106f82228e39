/*
 * Precomputes the scalar factors a color-appearance conversion needs for one set of viewing
 * inputs, storing them in final fields. create maps the white point through ColorMath.XYZ_TO_RGB,
 * then derives a surround factor, a discounting degree, luminance adaptation, a background ratio
 * and inducers. The private constructor only stores values, so create is the only way to build
 * one. DEFAULT is built once by the static block.
 */
package color;

final class ViewingConditions {
    final static ViewingConditions DEFAULT;
    private final float achromaticResponse;
    private final float baseExponential;
    private final float chroma;
    private final float luminanceAdaptation;
    private final float luminanceAdaptationRoot;

    /**
     * Holds n, the background's Y divided by the white point's Y, not an L* value.
     */
    private final float backgroundRatio;
    /**
     * Holds f = 0.8 + surround / 10, not the surround argument itself.
     */
    private final float chromaticSurround;
    private final float[] discountFactors;
    private final float brightnessInducer;
    private final float chromaticInducer;

    static {
        ViewingConditions viewingConditions;
        // Default inputs are ColorMath's white point, an adapting luminance scaled from the Y of
        // L* 50, a background of L* 50 and surround 2 (so f = 1.0), with the discounting degree
        // taken from the exponential formula.
        viewingConditions = create(
                ColorMath.WHITE_POINT,
                (float) (ColorMath.yFromLstar(50.0F) * 63.66197723675813 / 100.0),
                50.0F,
                2.0F,
                false);
        DEFAULT = viewingConditions;
    }

    private ViewingConditions(float backgroundRatio,
            float achromaticResponse,
            float brightnessInducer,
            float chromaticInducer,
            float chroma,
            float chromaticSurround,
            float[] discountFactors,
            float luminanceAdaptation,
            float luminanceAdaptationRoot,
            float baseExponential) {
        this.backgroundRatio = backgroundRatio;
        this.achromaticResponse = achromaticResponse;
        this.brightnessInducer = brightnessInducer;
        this.chromaticInducer = chromaticInducer;
        this.chroma = chroma;
        this.chromaticSurround = chromaticSurround;
        this.discountFactors = discountFactors;
        this.luminanceAdaptation = luminanceAdaptation;
        this.luminanceAdaptationRoot = luminanceAdaptationRoot;
        this.baseExponential = baseExponential;
    }

    /**
     * Each step reads earlier locals, so the order matters: r, g and b feed the discount factors,
     * and n feeds both inducers and baseExponential. whitePoint needs three entries and a nonzero
     * Y at index 1.
     */
    static ViewingConditions create(float[] whitePoint, float adaptingLuminance, float backgroundLstar,
            float surround, boolean discounting) {
        float chroma;
        float[][] matrix = ColorMath.XYZ_TO_RGB;

        float r = whitePoint[0] * matrix[0][0] + whitePoint[1] * matrix[0][1] + whitePoint[2] * matrix[0][2];
        float g = whitePoint[0] * matrix[1][0] + whitePoint[1] * matrix[1][1] + whitePoint[2] * matrix[1][2];
        float b = whitePoint[0] * matrix[2][0] + whitePoint[1] * matrix[2][1] + whitePoint[2] * matrix[2][2];

        // Surround 0, 1 and 2 give f = 0.8, 0.9 and 1.0. Surround 2 gives t = (1.0 - 0.9) * 10 =
        // 1, the top of 0.59..0.69. Surround 0 gives t = 0 in the lower segment, so chroma is
        // 0.525.
        float f = 0.8f + (surround / 10.0F);
        if (f >= 0.9) {
            chroma = ColorMath.lerp(0.59f, 0.69f, (f - 0.9F) * 10.0F);
        } else {
            chroma = ColorMath.lerp(0.525f, 0.59f, (f - 0.8F) * 10.0F);
        }

        float discountingFactor;
        if (discounting) {
            discountingFactor = 1.0F;
        } else {
            discountingFactor = f * (1.0F
                    - (float) Math.exp((-adaptingLuminance - 42.0F) / 92.0F) * 0.2777778f);
        }

        // clamp to [0, 1]
        if (discountingFactor > 1.0) {
            discountingFactor = 1.0F;
        } else if (discountingFactor < 0.0) {
            discountingFactor = 0.0F;
        }
        // Each factor is 1 + degree * (100 / channel - 1), so degree 0 gives exactly 1 for all
        // three and degree 1 gives 100 / channel.
        float[] discountFactors = new float[] {
                100.0F / r * discountingFactor + 1.0F - discountingFactor,
                100.0F / g * discountingFactor + 1.0F - discountingFactor,
                100.0F / b * discountingFactor + 1.0F - discountingFactor
        };
        // At adaptingLuminance 0, k = 1, so oneMinusK4 = 0 and luminanceAdaptation = 0, which
        // makes the root and every rgbA entry 0 too.
        float k = 1.0F / (5.0F * adaptingLuminance + 1.0F);
        float k4 = k * k * k * k;
        float oneMinusK4 = 1.0F - k4;
        float luminanceAdaptation = 0.1f * oneMinusK4 * oneMinusK4
                * (float) Math.cbrt(adaptingLuminance * 5d) + (k4 * adaptingLuminance);

        // When the background's Y equals whitePoint[1], n = 1, giving an inducer of 0.725 and a
        // baseExponential of 2.48.
        float n = ColorMath.yFromLstar(backgroundLstar) / whitePoint[1];

        float brightnessUowDp = 0.725F / (float) Math.pow(n, 0.2);

        float baseExponential = 1.48F + (float) Math.sqrt(n);
        float chromaticInducer = brightnessUowDp;

        float[] rgbAFactors = new float[] {
                (float) Math.pow(
                        (discountFactors[0] * luminanceAdaptation * r) / 100.0,
                        0.42),
                (float) Math.pow(
                        (discountFactors[1] * luminanceAdaptation * g) / 100.0,
                        0.42),
                (float) Math.pow((discountFactors[2] * luminanceAdaptation * b) / 100.0, 0.42)
        };

        // 400x / (x + 27.13) stays below 400 for non-negative x; x = 27.13 gives exactly 200.
        float[] rgbA = new float[] {
                400.0F * rgbAFactors[0] / (rgbAFactors[0] + 27.13F),
                400.0F * rgbAFactors[1] / (rgbAFactors[1] + 27.13F),
                400.0F * rgbAFactors[2] / (rgbAFactors[2] + 27.13F)
        };
        float achromaticResponse = (2.0F * rgbA[0] + rgbA[1] + 0.05F * rgbA[2]) * brightnessUowDp;

        // Arguments are positional: n goes to backgroundRatio, f to chromaticSurround, and
        // brightnessUowDp fills both inducers.
        return new ViewingConditions(
                n,
                achromaticResponse,
                brightnessUowDp,
                chromaticInducer,
                chroma,
                f,
                discountFactors,
                luminanceAdaptation,
                (float) Math.pow(luminanceAdaptation, 0.25),
                baseExponential);
    }

    float getAchromaticResponse() {
        return this.achromaticResponse;
    }

    float getChroma() {
        return this.chroma;
    }

    float getLuminanceAdaptation() {
        return this.luminanceAdaptation;
    }

    float getLuminanceAdaptationRoot() {
        return this.luminanceAdaptationRoot;
    }

    float getBackgroundRatio() {
        return this.backgroundRatio;
    }

    float getBrightnessInducer() {
        return this.brightnessInducer;
    }

    float getChromaticSurround() {
        return this.chromaticSurround;
    }

    float getChromaticInducer() {
        return this.chromaticInducer;
    }

    /**
     * Returns the stored array itself, so a write through it changes this instance's factors,
     * including DEFAULT's.
     */
    float[] getDiscountFactors() {
        return this.discountFactors;
    }

    float getBaseExponential() {
        return this.baseExponential;
    }
}
