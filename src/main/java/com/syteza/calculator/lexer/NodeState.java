/*
 * Lists the lexer node kinds, used both as a node's own state and as the nextState it hands over
 * to.
 */
package com.syteza.calculator.lexer;

public enum NodeState {
    BEGIN,
    DECIMAL,
    OPERATOR,
    SPACE,
    FUNCTION,
    CONST,
    PAREN,
    SCRIPT,
    END
}
