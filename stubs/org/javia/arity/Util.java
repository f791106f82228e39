/*
 * Stand-in for the arity library's Util (not served by any registry here): number formatting for
 * results.
 */
package org.javia.arity;

import java.math.BigDecimal;
import java.math.MathContext;

public class Util {
    private static final int DOUBLE_DIGITS = 17;

    /**
     * At most maxDigits significant digits, after rounding away the last rounding digits of a
     * double's precision. Values too large or too small for that many plain digits get an "E"
     * exponent, such as "1.5E-7".
     */
    public static String doubleToString(double value, int maxDigits, int rounding) {
        if (Double.isNaN(value)) {
            return "NaN";
        }
        if (Double.isInfinite(value)) {
            return value > 0 ? "Infinity" : "-Infinity";
        }
        if (value == 0) {
            return "0";
        }
        // Here maxDigits caps significant digits; arity's doubleToString caps the whole string's
        // length, so results may run longer.
        int digits = Math.max(1, Math.min(maxDigits, DOUBLE_DIGITS - rounding));
        BigDecimal rounded = new BigDecimal(value).round(new MathContext(digits)).stripTrailingZeros();
        int exponent = rounded.precision() - rounded.scale() - 1;
        if (exponent >= -5 && exponent < maxDigits) {
            return rounded.toPlainString();
        }
        String mantissa = rounded.movePointLeft(exponent).toPlainString();
        return mantissa + "E" + exponent;
    }
}
