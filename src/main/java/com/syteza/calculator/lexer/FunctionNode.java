/*
 * Accumulates a function name from consecutive function characters, optionally seeded by the
 * constructor. It ends at the first other character by setting nextState and returning false, and
 * appendLast returns the negation of isZeroBegin.
 */
package com.syteza.calculator.lexer;

import util.ExprChars;
import keyinput.ZuiLog;

public class FunctionNode extends LexerNode {

    private static final String TAG = FunctionNode.class.getSimpleName();

    private StringBuffer nameBuffer = new StringBuffer();

    public FunctionNode() {
        state = NodeState.FUNCTION;
    }

    public FunctionNode(String name) {
        this();
        // Replaces the empty buffer from the field initializer; state was already set by this().
        nameBuffer = new StringBuffer(name);
    }

    @Override
    boolean appendChar(char ch, boolean autoFix) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "append :: [" + toString() + "] c = " + ch + ", autoFix = " + autoFix);
        }
        if (ExprChars.isFunction(ch)) {
            nameBuffer.append(ch);
            accepted = true;
            return true;
        }
        // Same order as BeginNode minus the function test handled above; an unclassified character
        // throws.
        if (ExprChars.isDecimal(ch)) {
            nextState = NodeState.DECIMAL;
        } else if (ExprChars.isOperator(ch)) {
            nextState = NodeState.OPERATOR;
        } else if (ExprChars.isConst(ch)) {
            nextState = NodeState.CONST;
        } else if (ExprChars.isParen(ch)) {
            nextState = NodeState.PAREN;
        } else if (ExprChars.isScript(ch)) {
            nextState = NodeState.SCRIPT;
        } else if (ExprChars.isSpace(ch)) {
            nextState = NodeState.SPACE;
        } else {
            throw new IllegalArgumentException();
        }
        accepted = false;
        return false;
    }

    @Override
    boolean appendLast(boolean isZeroBegin) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "appendLast :: isZeroBegin = " + isZeroBegin);
        }
        // Closing succeeds only when isZeroBegin is false, whereas the base class always allows
        // it.
        return !isZeroBegin;
    }

    @Override
    public String toString() {
        return nameBuffer.toString();
    }
}
