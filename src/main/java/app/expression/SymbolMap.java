/*
 * Converts formula text between the evaluator's characters and the on-screen ones by a
 * position-for-position lookup in two parallel strings.
 */
package app.expression;

import android.content.Context;

import com.syteza.calculator.R;

/**
 * Maps the evaluator's operator characters to the symbols shown on screen and back. Every mapping
 * is one character for one, so text offsets hold in both forms.
 */
public class SymbolMap {

    private final String internal;
    private final String display;

    public SymbolMap(Context context) {
        internal = "*/.";
        // The decimal point is the first character of the dec_point string resource, so it follows
        // the app's localisation.
        display = "\u00d7\u00f7" + context.getString(R.string.dec_point).charAt(0);
    }

    public String localize(String text) {
        return translate(text, internal, display);
    }

    public String normalize(String text) {
        return translate(text, display, internal);
    }

    private static String translate(String text, String from, String to) {
        // Characters missing from the from-string pass through unchanged; for example, localize
        // turns 2*3 into 2×3.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int index = from.indexOf(chars[i]);
            if (index != -1) {
                chars[i] = to.charAt(index);
            }
        }
        return new String(chars);
    }
}
