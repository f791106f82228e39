/*
 * Builds key label text as a SpannableString with one character range raised and shrunk to 0.6 of
 * the text size, in the way an exponent is set.
 */
package label;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

/**
 * A key label whose characters from start to end are raised and smaller, as an exponent.
 */
public class ButtonLabelSpan extends SpannableString {

    public ButtonLabelSpan(String text, int start, int end) {
        super(text);
        // The raise and the shrink are two separate spans over the same range and are applied
        // together.
        setSpan(new SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSpan(new RelativeSizeSpan(0.6f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
