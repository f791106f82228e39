/*
 * Builds key label text as a SpannableString with one character range drawn at three quarters of
 * the normal size.
 */
package label;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

/**
 * A key label whose characters from start to end are drawn smaller than the rest.
 */
public class ButtonLabelAltSpan extends SpannableString {

    public ButtonLabelAltSpan(String text, int start, int end) {
        super(text);
        // Both ends are exclusive, so text inserted later at either edge of the range keeps full
        // size; start and end must lie within the text.
        setSpan(new RelativeSizeSpan(0.75f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
