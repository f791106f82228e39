/*
 * Wraps fixed text given at construction that never grows: appendChar rejects every character, and
 * the text serves as both display and evaluation form.
 */
package com.syteza.calculator.lexer;

import keyinput.ZuiLog;

public class TextNode extends LexerNode {

    private static final String TAG = TextNode.class.getSimpleName();

    private String text;

    TextNode(String text) {
        this.text = text;
    }

    @Override
    boolean appendChar(char c, boolean autoFix) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "append :: [" + toString() + "] ch = " + c + ", autoFix = " + autoFix);
        }
        // Sets its own state to BEGIN, not nextState, before rejecting the character.
        state = NodeState.BEGIN;
        accepted = false;
        return false;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public String toExprString() {
        return text;
    }
}
