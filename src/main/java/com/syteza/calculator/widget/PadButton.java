/*
 * A Button subclass with no added behaviour, so keypad layouts can refer to it by its own class.
 */
package com.syteza.calculator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A key of the calculator's keypad.
 */
public class PadButton extends Button {

    public PadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
