/*
 * Absorbs a run of spaces: appendChar accepts only space characters. Every other known character
 * is rejected, with nextState set to the token kind that should take it and the first matching
 * class winning.
 */
package com.syteza.calculator.lexer;

import util.ExprChars;
import keyinput.ZuiLog;

/**
 * {@link SpaceToken}任何非空格的合法表达式都是：
 *
 * <ol>
 * <li>空格只是连在一起</li>
 * </ol>
 */
public class SpaceToken extends LexerNode {
    private static final String TAG = SpaceToken.class.getSimpleName();

    public SpaceToken() {
        state = NodeState.SPACE;
    }

    /**
     * Returns an empty string however many spaces were absorbed, so this token's text is always
     * empty.
     */
    @Override
    public String toString() {
        return "";
    }

    @Override
    protected boolean appendChar(char c, boolean shouldAutoFix) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "append :: [" + toString() + "] c = " + c
                    + ", autoFix = " + shouldAutoFix);
        }
        if (ExprChars.isDigit(c)) {
            nextState = NodeState.DECIMAL;
        } else if (ExprChars.isOperator(c)) {
            nextState = NodeState.OPERATOR;
        } else if (ExprChars.isConst(c)) {
            nextState = NodeState.CONST;
        } else if (ExprChars.isFunction(c)) {
            nextState = NodeState.FUNCTION;
        } else if (ExprChars.isParen(c)) {
            nextState = NodeState.PAREN;
        } else if (ExprChars.isScript(c)) {
            nextState = NodeState.SCRIPT;
        } else if (ExprChars.isSpace(c)) { // 只有空格可以进
            nextState = NodeState.SPACE;
            accepted = true;
            return accepted;
        } else {
            // A character in none of the classes above throws IllegalArgumentException rather than
            // being rejected.
            throw new IllegalArgumentException();
        }
        accepted = false;
        return false;
    }
}
