/*
 * Starting state of the lexer: it never keeps a character, only classifies the first one into the
 * NodeState that should take it and reports it as not accepted.
 */
package com.syteza.calculator.lexer;

import util.ExprChars;
import keyinput.ZuiLog;

public class BeginNode extends LexerNode {

    private static final String TAG = BeginNode.class.getSimpleName();

    public BeginNode() {
        state = NodeState.BEGIN;
    }

    @Override
    protected boolean appendChar(char c, boolean autoFix) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "append :: [" + toString() + "] c = " + c + ", autoFix = " + autoFix);
        }
        // Tested in this order, so a character matching several ExprChars tests gets the first
        // matching state; an unclassified character throws IllegalArgumentException.
        if (ExprChars.isDecimal(c)) {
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
        } else if (ExprChars.isSpace(c)) {
            nextState = NodeState.SPACE;
        } else {
            throw new IllegalArgumentException();
        }
        // Returns false with nextState set, so the character is left unconsumed by this node.
        accepted = false;
        return false;
    }

    @Override
    public String toString() {
        // Contributes no text to the formula.
        return "";
    }
}
