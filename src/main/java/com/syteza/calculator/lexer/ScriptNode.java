/*
 * Lexes a superscript or subscript group written as '[' or '{', then digits, '-' or ',', then ']'
 * or '}'. The opening bracket fixes the Type, and appendLast succeeds only once both an opening
 * and a closing bracket were seen. The buffer keeps the inner characters without the brackets.
 */
package com.syteza.calculator.lexer;

import util.ExprChars;
import keyinput.ZuiLog;

public class ScriptNode extends LexerNode {

    private static final String TAG = ScriptNode.class.getSimpleName();

    private StringBuffer buffer = new StringBuffer("");
    /**
     * The two flags track progress: neither set before the opening bracket, only bracketOpen
     * inside, both after closing.
     */
    private boolean bracketOpen = false;
    private boolean bracketClosed = false;
    private Type type;

    public enum Type {
        SUPER,
        SUB
    }

    public ScriptNode() {
        state = NodeState.SCRIPT;
    }

    public ScriptNode(String str) {
        this();
        buffer = new StringBuffer(str);
    }

    public ScriptNode(String str, Type type) {
        this(str);
        this.type = type;
    }

    @Override
    protected boolean appendChar(char c, boolean autoFix) {
        boolean toAccept = true;
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "append :: [" + toString() + "] c = " + c + ", autoFix = " + autoFix);
        }
        // The opening bracket is taken once; after the group closes, another '[' or '{' ends this
        // node instead. Example: "[2]" gives SUPER with buffer "2".
        if (('[' == c || '{' == c) && !bracketOpen && !bracketClosed) {
            if ('[' == c) {
                type = Type.SUPER;
            } else {
                type = Type.SUB;
            }
            bracketOpen = true;
            bracketClosed = false;
        } else if ((ExprChars.isDigit(c) || '-' == c || ',' == c) && bracketOpen && !bracketClosed) {
            buffer.append(c);
        } else if ((']' == c || '}' == c) && bracketOpen && !bracketClosed) {
            bracketClosed = true;
        } else {
            // Anything else, including a digit outside the brackets, ends the node; here
            // isFunction is tested before isConst, and isScript last.
            toAccept = false;
            if (ExprChars.isDecimal(c)) {
                nextState = NodeState.DECIMAL;
            } else if (ExprChars.isOperator(c)) {
                nextState = NodeState.OPERATOR;
            } else if (ExprChars.isFunction(c)) {
                nextState = NodeState.FUNCTION;
            } else if (ExprChars.isConst(c)) {
                nextState = NodeState.CONST;
            } else if (ExprChars.isParen(c)) {
                nextState = NodeState.PAREN;
            } else if (ExprChars.isSpace(c)) {
                nextState = NodeState.SPACE;
            } else if (ExprChars.isScript(c)) {
                nextState = NodeState.SCRIPT;
            } else {
                throw new IllegalArgumentException();
            }
        }
        accepted = toAccept;
        return toAccept;
    }

    @Override
    boolean appendLast(boolean isZeroBegin) {
        // Closing succeeds only once both brackets were seen.
        return bracketOpen && bracketClosed;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
