/*
 * Base of the lexer's token nodes: each subclass sets state, consumes characters in appendChar,
 * and on a character it cannot take sets nextState and clears accepted.
 */
package com.syteza.calculator.lexer;

public abstract class LexerNode {

    protected int startIndex = 0;
    protected int endIndex = 0;

    protected NodeState state;
    /**
     * Stays END until a subclass rejects a character and sets it.
     */
    protected NodeState nextState = NodeState.END;

    protected boolean accepted = true;

    abstract boolean appendChar(char c, boolean autoFix);

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Default close check that always succeeds; subclasses override it to refuse an incomplete
     * token.
     */
    boolean appendLast(boolean isZeroBegin) {
        return true;
    }

    /**
     * Evaluation text defaults to the display text; subclasses override it where the two differ.
     */
    public String toExprString() {
        return this.toString();
    }
}
