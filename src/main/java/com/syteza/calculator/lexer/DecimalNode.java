/*
 * Builds one number as it is typed, character by character: an optional leading '-', integer
 * digits capped by limit, an optional '.', fraction digits, and an exponent written with 'E' or
 * 'EE' and a '+' or '-' sign. appendChar keeps characters that extend the number; for anything
 * else it sets nextState and returns false so the node ends. toString gives a display form with
 * thousands commas, and toExprString an evaluation form with doubled E and trailing zeros before E
 * removed. appendLast trims a trailing '.', and negate flips the sign.
 */
package com.syteza.calculator.lexer;

import android.text.TextUtils;
import util.ExprChars;
import keyinput.ZuiLog;

public class DecimalNode extends LexerNode {

    private static final String TAG = DecimalNode.class.getSimpleName();

    /**
     * Raw text without grouping commas; commas appear only in toString output.
     */
    private final StringBuffer digits = new StringBuffer();
    /**
     * Set by the first '.'; from then on limit no longer caps appended digits.
     */
    private boolean dotSeen = false;
    /**
     * Maximum length of digits for taking another integer digit, counting a leading '-'; it rises
     * by one when a '-' is put in front and drops when one is removed.
     */
    private int limit;
    private boolean autoFixEnabled;

    public DecimalNode(int limit, boolean autoFixEnabled) {
        state = NodeState.DECIMAL;
        this.limit = limit;
        this.autoFixEnabled = autoFixEnabled;
    }

    @Override
    boolean appendChar(char c, boolean autoFix) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "append :: [" + toString() + "] c = " + c + ", autoFix = " + autoFix + ", limit = " + limit);
        }
        // A '-' is a leading sign on an empty number, an exponent sign after 'E', a switch of "E+"
        // to "E-", or else the end of the number as an operator.
        if (c == '-') {
            if (digits.length() == 0) {
                digits.append(c);
                //bias by one after '-'
                limit++;
            } else if (ExprChars.endsWith(digits, 'E')) {
                digits.append(c);
            } else if (digits.toString().endsWith("E+")) {
                // turn the exponent sign from '+' into '-'
                digits.deleteCharAt(digits.length() - 1);
                digits.append(c);
            } else if ("-".equals(digits.toString())) {
                throw new IllegalArgumentException();
            } else {
                nextState = NodeState.OPERATOR;
                accepted = false;
                return false;
            }
        } else if (ExprChars.isDigit(c)) {
            // When ExprChars reports digits as zero or negative zero, the new digit overwrites the
            // zero at index 0 or 1 instead of being appended.
            if (ExprChars.isZero(digits)) {
                digits.setCharAt(0, c);
            } else if (ExprChars.isNegativeZero(digits)) {
                digits.setCharAt(1, c);
            } else if (dotSeen) {
                digits.append(c);
            } else if (digits.length() < limit) {
                digits.append(c);
            }
        } else if (c == ',') {
            if (dotSeen) {
                throw new IllegalArgumentException();
            }
        } else if (c == '.') {
            // A second '.' is accepted and ignored.
            if (dotSeen) {
                if (ZuiLog.debugEnabled) {
                    ZuiLog.debug(TAG, "append :: Has dot in decimal!!!");
                }
                accepted = true;
                dotSeen = true;
                return true;
            } else {
                // A leading '.' becomes "0.", so typing ".5" stores "0.5".
                if (digits.length() == 0) {
                    digits.append('0');
                }
                digits.append(c);
            }
            dotSeen = true;
        } else if (c == 'E') {
            // 'E' follows digits once and may be doubled once. "12E" plus 'E' gives "12EE", while
            // "12EE" and "12E5" ignore a further 'E'.
            if (dotSeen && digits.indexOf("E") < 0) {
                digits.append(c);
            } else if (TextUtils.isDigitsOnly(digits.toString())) {
                digits.append(c);
            } else if (digits.toString().contains("EE")) {
                if (ZuiLog.debugEnabled) {
                    ZuiLog.debug(TAG, "append :: Other");
                }
            } else if (ExprChars.endsWith(digits, 'E')) {
                digits.append(c);
            } else if (!digits.toString().contains("E")) {
                digits.append(c);
            } else if (ZuiLog.debugEnabled) {
                ZuiLog.debug(TAG, "append :: Other");
            }
        } else if (c == '+') {
            // Mirrors the '-' handling: "E-" turns into "E+", a '+' right after 'E' is kept, and
            // any other '+' ends the number as an operator.
            if (digits.toString().endsWith("E-")) {
                digits.deleteCharAt(digits.length() - 1);
                digits.append(c);
            } else if (ExprChars.endsWith(digits, 'E')) {
                digits.append(c);
            } else {
                nextState = NodeState.OPERATOR;
                accepted = false;
                return false;
            }
        } else if (ExprChars.isOperator(c)) {
            nextState = NodeState.OPERATOR;
            accepted = false;
            return false;
        } else if (ExprChars.isConst(c)) {
            nextState = NodeState.CONST;
            accepted = false;
            return false;
        } else if (ExprChars.isFunction(c)) {
            nextState = NodeState.FUNCTION;
            accepted = false;
            return false;
        } else if (ExprChars.isParen(c)) {
            nextState = NodeState.PAREN;
            accepted = false;
            return false;
        } else if (ExprChars.isScript(c)) {
            nextState = NodeState.SCRIPT;
            accepted = false;
            return false;
        } else if (ExprChars.isSpace(c)) {
            nextState = NodeState.SPACE;
            accepted = false;
            return false;
        } else if (c == 'E') {
            digits.append(c);
        } else {
            throw new IllegalArgumentException();
        }
        // Every branch above without an early return counts as accepted, including characters it
        // ignored.
        accepted = true;
        return true;
    }

    @Override
    boolean appendLast(boolean isZeroBegin) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "appendLast :: isZeroBegin = " + isZeroBegin);
        }
        // Drops a trailing '.', so "12." becomes "12"; closing always succeeds.
        if (ExprChars.endsWith(digits, '.')) {
            digits.deleteCharAt(digits.length() - 1);
        }
        return true;
    }

    @Override
    public String toString() {
        if (digits.length() == 0) {
            return "";
        }
        //已经包含科学计数法不做格式
        String strDigits = digits.toString();
        if (strDigits.contains(String.valueOf('E'))) {
            return strDigits;
        }
        // Inserts a comma every three digits leftwards from the '.' or the end, working right to
        // left so earlier positions stay valid and stopping before a leading '-'. Example:
        // "-1234567.89" has index 8 and start 1, so commas go in at 5 and then 2, giving
        // "-1,234,567.89".
        StringBuilder buffer = new StringBuilder(digits);
        int index = buffer.indexOf(".");
        if (index == -1) {
            index = buffer.length();
        }
        int start = digits.charAt(0) == '-' ? 1 : 0;
        for (int i = index - 3; i > start; i = i - 3) {
            buffer.insert(i, ',');
        }
        return buffer.toString();
    }

    @Override
    public String toExprString() {
        if (digits.length() == 0) {
            return "";
        }
        String constExpr = digits.toString();
        // "EE+" collapses to a single "E" first, so "2EE+3" becomes "2E3".
        if (constExpr.contains("EE+")) {
            constExpr = constExpr.replaceAll("EE\\+", "E");
        }
        // Without a '.', only "EE" is collapsed.
        if (!constExpr.contains(".")) {
            return constExpr.replaceAll("EE", "E");
        }
        // Zeros right before the first E are gathered into old together with the E and replaced by
        // a bare E. Example: "1.500E3" builds old "00E" and becomes "1.5E3".
        if (constExpr.contains("0E") ||
                constExpr.contains("0EE")) {
            int eIndex = constExpr.indexOf("E") - 1;
            String old = "E";
            while (eIndex >= 0) {
                char item = constExpr.charAt(eIndex);
                if (item != '0') {
                    break;
                } else if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.debug(TAG, "toExprString :: " + eIndex + " => " + item);
                }
                old = "0" + old;
                eIndex--;
            }
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog.debug(TAG, "toExprString :: old = " + old);
            }
            constExpr = constExpr.replace(old, "E");
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog.debug(TAG, "toExprString :: fix formula = " + constExpr);
            }
        }
        // Any remaining "EE" becomes "E".
        return constExpr.replaceAll("EE", "E");
    }

    /**
     * Toggles a leading '-'. Returns false for empty digits or a lone "0". limit follows the sign,
     * as it does for a typed leading '-'.
     */
    public boolean negate() {
        if (digits.length() == 0) {
            return false;
        }
        if (digits.length() == 1 && '0' == digits.charAt(0)) {
            return false;
        }
        if ('-' == digits.charAt(0)) {
            digits.deleteCharAt(0);
            limit--;
        } else {
            digits.insert(0, "-");
            limit++;
        }
        return true;
    }
}
