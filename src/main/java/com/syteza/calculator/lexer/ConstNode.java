/*
 * Collects a run of constant characters, as classified by ExprChars.isConst, and stops at the
 * first other character by recording which state should take it. toString returns the collected
 * text unchanged, while toExprString rewrites it for evaluation.
 */
package com.syteza.calculator.lexer;

import util.ExprChars;
import keyinput.ZuiLog;

public class ConstNode extends LexerNode {

    private static final String TAG = ConstNode.class.getSimpleName();

    private StringBuffer digits = new StringBuffer("");

    public ConstNode() {
        state = NodeState.CONST;
    }

    @Override
    boolean appendChar(char c, boolean autoFix) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "append :: [" + toString() + "] c = " + c + ", autoFix = " + autoFix);
        }
        // Consecutive constant characters stay in one node.
        if (ExprChars.isConst(c)) {
            digits.append(c);
            accepted = true;
            return true;
        }
        // Unlike BeginNode, operators are tested before decimals; an unclassified character
        // throws.
        if (ExprChars.isOperator(c)) {
            nextState = NodeState.OPERATOR;
        } else if (ExprChars.isDecimal(c)) {
            nextState = NodeState.DECIMAL;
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
        accepted = false;
        return false;
    }

    @Override
    public String toString() {
        return digits.toString();
    }

    @Override
    public String toExprString() {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "toExprString :: constExpr = " + digits);
        }
        // When the text holds 'e', each 'e' is wrapped in parentheses and no EE collapse happens,
        // so "ee" becomes "(e)(e)"; otherwise each "EE" becomes "E".
        if (digits.toString().contains("e")) {
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog.debug(TAG, "toExprString :: constExpr = " + digits);
            }
            return digits.toString().replaceAll("e", "(e)");
        }
        return digits.toString().replaceAll("EE", "E");
    }
}
