/*
 * Holds a run of operator characters typed in a row and rewrites it as each character arrives, so
 * that most operator keys replace a trailing operator instead of stacking on it. appendChar
 * accepts an operator by editing the buffer and returning true. Any other character is rejected,
 * with nextState naming the token kind that should take it. A '-' that follows ^, *, / or √ is
 * passed on as the sign of a number.
 */
package com.syteza.calculator.lexer;

import util.ExprChars;
import keyinput.ZuiLog;

/**
 * {@link OperatorToken}操作符节点：
 *
 * <ol>
 * <li>[+,*,/]：末尾连续的[+,-,*,/]会被替换成当前这个操作符</li>
 * <li>[-]：跟在[^,*,/,√]之后时交给数字节点处理</li>
 * </ol>
 */
public class OperatorToken extends LexerNode {
    private static final String TAG = OperatorToken.class.getSimpleName();

    private StringBuffer buffer = new StringBuffer("");
    private boolean isBegin;

    public OperatorToken() {
        state = NodeState.OPERATOR;
    }

    public OperatorToken(String text) {
        this();
        buffer = new StringBuffer(text);
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    @Override
    boolean appendChar(char c, boolean shouldAutoFix) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "append :: [" + toString() + "] c = " + c
                    + ", autoFix = " + shouldAutoFix
                    + ", isBegin = " + isBegin);
        }
        //Specialize "0{operator}"
        // Every '0' is removed from the buffer before each character is handled, so "0-" is
        // treated as "-" below.
        buffer = new StringBuffer(buffer.toString().replaceAll("0", ""));
        if (ExprChars.isOperator(c)) {
            switch (c) {
                case '+':
                case '*':
                case '/':
                    // Strips every trailing +, -, * or / before a +, * or / is added, e.g. buffer
                    // "*-" and then '+' leaves "", and the fall-through below then makes the
                    // buffer "+".
                    while (buffer.length() > 0
                            && "+-*/".indexOf(ExprChars.lastChar(buffer)) != -1) {
                        buffer.deleteCharAt(buffer.length() - 1);
                    }
                    // fall through
                case '-':
                    // Reached by '-' directly and by the three cases above; a trailing + or - is
                    // replaced, so "+" then '-' becomes "-", while a trailing * or / is kept for
                    // the check below.
                    if(buffer.length() > 0
                            && "+-".indexOf(ExprChars.lastChar(buffer)) != -1){
                        buffer.deleteCharAt(buffer.length() - 1);
                    }
                    // A minus right after ^, *, / or √ is not stored here: returning false with
                    // nextState DECIMAL hands it to a number token as its sign, e.g. "*" then '-'
                    // leaves this buffer as "*".
                    if (c == '-' && buffer.length() > 0
                            && "^*/√".indexOf(ExprChars.lastChar(buffer)) != -1) {
                        nextState = NodeState.DECIMAL;
                        accepted = false;
                        return accepted;
                    }
                    buffer.append(c);
                    break;
                // Whether a repeated !, % or ^ replaces the previous one is decided by
                // ExprChars.shouldRemoveLast inside removeLastIf.
                case '!':
                    removeLastIf('!');
                    buffer.append(c);
                    break;
                // '=' is accepted but never stored; at most it removes a trailing '=' through
                // removeLastIf.
                case '=':
                    removeLastIf('=');
                    break;
                case '%':
                    removeLastIf('%');
                    buffer.append(c);
                    break;
                case '^':
                    removeLastIf('^');
                    buffer.append(c);
                    break;
                default:
                    buffer.append(c);
                    break;
            }
            accepted = true;
            return accepted;
        }
        // Not an operator: the first matching class below names the next token kind and the
        // character is rejected so that token can take it; a character in no class throws
        // IllegalArgumentException.
        if (ExprChars.isFunction(c)) {
            nextState = NodeState.FUNCTION;
        } else if (ExprChars.isDigit(c)) {
            nextState = NodeState.DECIMAL;
        } else if (ExprChars.isConst(c)) {
            nextState = NodeState.CONST;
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

    private void removeLastIf(char c) {
        if (ExprChars.shouldRemoveLast(buffer, c)) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
    }

    @Override
    boolean appendLast(boolean isZeroBegin) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "appendLast :: isZeroBegin = " + isZeroBegin);
        }
        // A token that is exactly "-" returns false without reaching LexerNode.appendLast when
        // isZeroBegin is set.
        if (buffer.length() == 1 && buffer.charAt(0) == '-' && isZeroBegin) { //负数的起始减号，跳过
            return false;
        }
        return super.appendLast(isZeroBegin);
    }
}
