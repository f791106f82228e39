/*
 * Renders calculator text with sub- and superscript runs. setSpannedText wraps the text in a
 * SpannableStringBuilder, applies one relative styling group per Span record and sets the result
 * on a TextView. Each apply method attaches four spans over [start, end): a light sans-serif
 * typeface, a size, a normal style and a baseline shift. The plain variants use a fixed size; the
 * relative ones halve the surrounding size.
 */
package keyinput;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.widget.TextView;

import com.syteza.calculator.db.Span;
import com.syteza.calculator.lexer.ScriptNode;

import java.util.LinkedList;

public class ScriptSpanFormatter {
    public static void setSpannedText(TextView output, String text, LinkedList<Span> spans){
        SpannableStringBuilder spanStr = new SpannableStringBuilder(text);
        // Records are applied in list order. A failure on one record, such as a range outside the
        // text, is caught and printed so the rest still apply.
        for(Span span : spans){
            try{
                ScriptNode.Type type = span.type;
                int start = span.start;
                int end = span.end;
                int textSize = span.textSize;
                // Only SUB selects subscript; every other type becomes superscript.
                if(type == ScriptNode.Type.SUB){
                    applyRelativeSubscript(spanStr, start, end, textSize);
                }else{
                    applyRelativeSuperscript(spanStr, start, end, textSize);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        // The text is set once, after all spans are attached.
        output.setText(spanStr);
    }

    /**
     * The true flag makes the size 10 dip, fixed regardless of the TextView's own text size.
     */
    public static void applySubscript(Spannable sp, int start, int end) {
        // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge from taking on the style.
        sp.setSpan(new TypefaceSpan("sans-serif-light"), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(10, true), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new SubscriptSpan(), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * RelativeSizeSpan(0.5f) renders the run at half the surrounding size, so it scales with the
     * view.
     */
    public static void applyRelativeSubscript(Spannable sp, int start, int end, int textSize) {
        sp.setSpan(new TypefaceSpan("sans-serif-light"), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new RelativeSizeSpan(0.5f), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new SubscriptSpan(), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void applySuperscript(Spannable sp, int start, int end) {
        sp.setSpan(new TypefaceSpan("sans-serif-light"), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(10, true), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only this final span differs from applySubscript, raising the baseline instead of
        // lowering it.
        sp.setSpan(new SuperscriptSpan(), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void applyRelativeSuperscript(Spannable sp, int start, int end, int textSize) {
        sp.setSpan(new TypefaceSpan("sans-serif-light"), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new RelativeSizeSpan(0.5f), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new SuperscriptSpan(), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
