/*
 * Stand-in for the arity library's SyntaxException (the library is not served by any registry
 * here): thrown by Symbols.eval for text it cannot parse.
 */
package org.javia.arity;

public class SyntaxException extends Exception {
    public SyntaxException(String message, Throwable cause) {
        super(message, cause);
    }
}
