/*
 * Collects a run of consecutive parentheses and counts opening and closing ones separately. Any
 * other character is rejected, and nextState names the token kind that should take it. The surplus
 * and all-open/all-close queries report the balance of the run.
 */
package com.syteza.calculator.lexer;

import util.ExprChars;
import keyinput.ZuiLog;

public class ParenToken extends LexerNode {
    private static final String TAG = ParenToken.class.getSimpleName();
    private StringBuffer buffer = new StringBuffer(5);
    private int openCount;
    private int closeCount;

    public ParenToken() {
        state = NodeState.PAREN;
    }

    /**
     * Any character other than '(' is counted as a closing parenthesis.
     */
    public ParenToken(char c) {
        this();
        buffer = new StringBuffer(String.valueOf(c));
        if ('(' == c) {
            openCount++;
        } else {
            closeCount++;
        }
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    @Override
    boolean appendChar(char c, boolean shouldAutoFix) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "append :: [" + toString() + "] c = " + c
                    + ", autoFix = " + shouldAutoFix);
        }
        // Every parenthesis extends the run whatever its direction, so "()(" stays one token with
        // two opens and one close.
        if (ExprChars.isParen(c)) {
            if ('(' == c) {
                openCount++;
            } else {
                closeCount++;
            }
            buffer.append(c);
            accepted = true;
            return accepted;
        }
        if (ExprChars.isOperator(c)) {
            nextState = NodeState.OPERATOR;
        } else if (ExprChars.isDigit(c)) {
            nextState = NodeState.DECIMAL;
        } else if (ExprChars.isFunction(c)) {
            nextState = NodeState.FUNCTION;
        } else if (ExprChars.isConst(c)) {
            nextState = NodeState.CONST;
        } else if (ExprChars.isScript(c)) {
            nextState = NodeState.SCRIPT;
        } else if (ExprChars.isSpace(c)) {
            nextState = NodeState.SPACE;
        } else {
            throw new IllegalArgumentException();
        }
        accepted = false;
        return accepted;
    }

    /**
     * Balance of the run, e.g. "(()" gives 2 - 1 = 1 here and -1 from getCloseSurplus.
     */
    public int getOpenSurplus() {
        return openCount - closeCount;
    }

    public int getCloseSurplus() {
        return closeCount - openCount;
    }

    /**
     * Compares a count with the whole buffer length, so an empty token from the no-argument
     * constructor reports true from both isAllOpen and isAllClose.
     */
    public boolean isAllOpen() {
        return openCount == buffer.length();
    }

    public boolean isAllClose() {
        return closeCount == buffer.length();
    }
}
