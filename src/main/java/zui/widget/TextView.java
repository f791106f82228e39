/*
 * Extends the platform TextView with a cap on system font scaling and an optional wrapping draw
 * path. The cap comes from the fontMaxScale attribute or from setMaxFontScale, and
 * applyMaxFontScale enforces it by rescaling the current pixel size. When wrapText is on and the
 * gravity is left or start with top or vertical-center, onDraw draws each paragraph itself with
 * drawText. It breaks lines before the ASCII word that overflows, or at the overflowing character
 * otherwise. All other cases use the platform drawing.
 */
package zui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import zui.platform.R;

public class TextView extends android.widget.TextView {

    private static final String TAG = TextView.class.getSimpleName();

    /**
     * At or below 0 the cap is off; the attribute defaults to -1 when absent.
     */
    private float maxFontScale;
    /**
     * The scale the current size was last capped to, or 0 while it still follows the system.
     */
    private float appliedFontScale;
    private boolean wrapText;

    private int textX;
    private int textY;
    private int textWidth;

    public TextView(Context context) {
        this(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // 获得这个控件对应的属性。
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextView, defStyleAttr, defStyleRes);

        maxFontScale = typedArray.getFloat(R.styleable.TextView_fontMaxScale, -1);

        typedArray.recycle();

        applyMaxFontScale();
    }

    /**
     * Shrinks the current size so the effective scale equals the cap. Example: 30px at fontScale
     * 1.3 with cap 1.15 gives 30 * 1.15 / 1.3 ≈ 26.5px. A size already capped is rescaled from
     * its cap, so a second call does not shrink it again.
     */
    private void applyMaxFontScale() {
        if (maxFontScale > 0) {
            Configuration configuration = getResources().getConfiguration();
            // Acts only when the system scale both enlarges text and exceeds the cap. For example,
            // fontScale 1.1 with cap 1.15 changes nothing.
            if (configuration.fontScale > 1.0 && configuration.fontScale > maxFontScale) {
                float textSize = getTextSize();
                textSize = textSize * maxFontScale
                        / (appliedFontScale > 0 ? appliedFontScale : configuration.fontScale);
                appliedFontScale = maxFontScale;
                Log.d(TAG, "updateTextFontSize:size=" + getTextSize() + " new size=" + textSize);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (wrapText) {
            int hGravity = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            // Right or centered horizontal gravity and bottom gravity use the platform drawing.
            if ((hGravity != Gravity.LEFT && hGravity != Gravity.START) || vGravity == Gravity.BOTTOM) {
                super.onDraw(canvas);
                return;
            }

            Layout layout = getLayout();
            // The layout is null before the first layout pass, so there is nothing to wrap yet.
            if (layout == null) {
                super.onDraw(canvas);
                return;
            }

            TextPaint paintText = getPaint();
            paintText.setColor(getCurrentTextColor());
            paintText.drawableState = getDrawableState();
            // The width available for text, excluding left and right padding.
            textWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            final String text = getText().toString();

            textX = getPaddingLeft();
            if (vGravity == Gravity.TOP) {
                // The first baseline is approximated as the top padding plus the text size in
                // pixels.
                textY = getPaddingTop() + (int) getTextSize();
            } else if (vGravity == Gravity.CENTER_VERTICAL) {
                // Centers using the platform layout's height, which may differ from the height of
                // the lines drawn here.
                textY = (getMeasuredHeight() - layout.getHeight()) / 2 + (int) getTextSize();
            } else {
                super.onDraw(canvas);
                return;
            }
            Paint.FontMetrics fontMetrics = paintText.getFontMetrics();
            // Line step is ceil(descent - ascent) times the spacing multiplier plus the spacing
            // add. For example, ascent -28 and descent 7 with multiplier 1.2 and add 0 gives 35 *
            // 1.2 = 42px.
            int lineOffset = (int) ((int) Math.ceil(fontMetrics.descent - fontMetrics.ascent)
                    * layout.getSpacingMultiplier() + layout.getSpacingAdd());

            // Carriage returns are dropped and each newline starts a paragraph. Java's split drops
            // trailing empty strings, so trailing blank lines are not drawn.
            String[] paragraphs = text.replaceAll("\r", "").split("\n");
            for (String paragraph : paragraphs) {
                // A paragraph that fits is drawn whole on one line.
                if (paintText.measureText(paragraph) <= textWidth) {
                    canvas.drawText(paragraph, textX, textY, paintText);
                    textY += lineOffset;
                    continue;
                }

                // Collects ASCII letters and is cleared at spaces, so its length tells how far
                // back the current word started.
                StringBuilder word = new StringBuilder();
                float lineWidth = 0;
                int lineStart = 0;
                final int paragraphLength = paragraph.length();
                for (int i = 0; i != paragraphLength; i++) {
                    char c = paragraph.charAt(i);
                    if (isAsciiLetter(c)) {
                        word.append(c);
                    } else if (' ' == c) {
                        word.setLength(0);
                    }

                    String cString = String.valueOf(c);
                    lineWidth += paintText.measureText(cString);
                    // Example: "hello world" where overflow happens at 'l' (i=9) with word "worl"
                    // gives lineEnd 9-4+1 = 6. That draws "hello " and restarts at 'w'. A
                    // non-letter that overflows with no word pending gives lineEnd = i, so that
                    // character moves down.
                    if (lineWidth > textWidth) {
                        int lineEnd = i - word.length() + (isAsciiLetter(c) ? 1 : 0);
                        // lineEnd must pass lineStart or nothing would be drawn and i would not
                        // advance. The max guarantees at least one character per line, even when
                        // one character is wider than textWidth.
                        if (lineEnd <= lineStart) {
                            // A word wider than the line is broken where it overflows.
                            lineEnd = Math.max(i, lineStart + 1);
                        }
                        canvas.drawText(paragraph.substring(lineStart, lineEnd), textX, textY, paintText);
                        textY += lineOffset;
                        // 回到被截断的单词开头，在下一行继续处理
                        i = lineEnd - 1;
                        word.setLength(0);
                        lineStart = lineEnd;
                        // After reset, the loop's i++ lands on lineEnd, so the carried-over
                        // characters are measured again for the new line.
                        lineWidth = 0;
                    }
                }

                // Draws whatever follows the last break; a positive width means at least one
                // character remains.
                if (lineWidth > 0) {
                    String endText = paragraph.substring(lineStart);
                    if (endText != null) {
                        canvas.drawText(endText, textX, textY, paintText);
                        textY += lineOffset;
                    }
                }
            }

        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Only A-Z and a-z count as word letters, so other scripts can break between any two
     * characters.
     */
    private boolean isAsciiLetter(char c) {
        return ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'));
    }

    /**
     * 设置最大字体缩放系数。该系数只有在系统字体缩放系数大于该系数时有效。否则使用系统字体系数即可。
     * @param maxFontScale 最大字体缩放系数。只有大于1时才会被采用。
     */
    public void setMaxFontScale(float maxFontScale) {
        if (maxFontScale > 1.0) {
            this.maxFontScale = maxFontScale;
            applyMaxFontScale();
        }
    }

    /**
     * Does not invalidate, so the change shows on the next redraw.
     */
    public void setWrapText(boolean wrapText) {
        this.wrapText = wrapText;
    }
}
