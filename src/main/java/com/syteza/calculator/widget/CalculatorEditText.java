/*
 * An EditText that reports text-size changes. Every setTextSize(int, float) call goes through the
 * override, which compares pixel sizes before and after and calls the one registered listener only
 * when they differ.
 */
package com.syteza.calculator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The formula and result fields. It tells its listener when its text size changes.
 */
public class CalculatorEditText extends EditText {

    public interface OnTextSizeChangeListener {
        void onTextSizeChange(android.widget.TextView textView, float oldSize);
    }

    private OnTextSizeChangeListener listener;

    public CalculatorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Both sizes are in pixels as getTextSize returns them, so a request in another unit that
        // converts to the current pixel size fires nothing.
        float oldSize = getTextSize();
        super.setTextSize(unit, size);
        if (listener != null && getTextSize() != oldSize) {
            listener.onTextSizeChange(this, oldSize);
        }
    }
}
