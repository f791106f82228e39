/*
 * Classifies single characters and short texts for the calculator's expression text, so that the
 * lexer nodes and the screen agree on what counts as a digit, operator, constant, function letter,
 * parenthesis or script mark. The StringBuffer helpers inspect the expression that is being typed,
 * and the node helpers classify tokens the lexer has already made. isClearableExpr combines the
 * error-text list from resources with the set of characters the standard keypad can produce.
 */
package util;

import android.content.Context;

import com.syteza.calculator.R;
import com.syteza.calculator.lexer.ConstNode;
import com.syteza.calculator.lexer.DecimalNode;
import com.syteza.calculator.lexer.LexerNode;
import com.syteza.calculator.lexer.ParenToken;

import java.util.Arrays;

import org.javia.arity.Util;

/**
 * Character classes and text checks shared by the lexer nodes and the calculator screen.
 */
public class ExprChars {

    private static final String OPERATORS = "+-*/^!%=\u221a";
    /**
     * The characters the standard keypad can enter; any text holding another character is treated
     * by isClearableExpr as something to clear rather than edit.
     */
    private static final String STANDARD_CHARS = "0123456789.,+-*/%E\u00d7\u00f7";

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * A comma counts too, because display text with grouping commas is parsed again.
     */
    public static boolean isDecimal(char c) {
        return isDigit(c) || c == '.' || c == ',';
    }

    public static boolean isOperator(char c) {
        return OPERATORS.indexOf(c) != -1;
    }

    public static boolean isConst(char c) {
        return c == '\u03c0' || c == 'e';
    }

    /**
     * Letters of function names. 'e' is the constant and 'E' the exponent mark.
     */
    public static boolean isFunction(char c) {
        // Character.isLetter accepts the escaped constant as well, so it is excluded here to keep
        // it a constant rather than part of a function name.
        return Character.isLetter(c) && c != 'e' && c != 'E' && c != '\u03c0';
    }

    public static boolean isParen(char c) {
        return c == '(' || c == ')';
    }

    /**
     * '[' opens a superscript and '{' a subscript.
     */
    public static boolean isScript(char c) {
        return c == '[' || c == '{';
    }

    public static boolean isSpace(char c) {
        return c == ' ';
    }

    public static char lastChar(StringBuffer buffer) {
        // The buffer must not be empty, because charAt(-1) would throw; callers that cannot be
        // sure use endsWith.
        return buffer.charAt(buffer.length() - 1);
    }

    public static boolean endsWith(StringBuffer buffer, char c) {
        // Checking the length first makes an empty buffer return false instead of throwing.
        return buffer.length() > 0 && lastChar(buffer) == c;
    }

    public static boolean shouldRemoveLast(StringBuffer buffer, char c) {
        return endsWith(buffer, c);
    }

    public static boolean isZero(StringBuffer buffer) {
        // Compares the whole content, so "0" matches but "00" and "0.0" do not.
        return "0".contentEquals(buffer);
    }

    public static boolean isNegativeZero(StringBuffer buffer) {
        return "-0".contentEquals(buffer);
    }

    public static boolean isNumberNode(LexerNode node) {
        return node instanceof DecimalNode || node instanceof ConstNode;
    }

    public static boolean isGroupStart(LexerNode node) {
        // A ParenToken covers both parentheses, and only text that starts with "(" counts as the
        // start of a group.
        return node instanceof ParenToken && node.toString().startsWith("(");
    }

    public static boolean isTrigonometric(String name) {
        return "sin".equals(name) || "cos".equals(name) || "tan".equals(name);
    }

    /**
     * True when the text holds a trigonometric call, whose value depends on DEG/RAD.
     */
    public static boolean isFunctionInput(String text) {
        // Matches substrings, so any text that holds one of the three names counts, wherever that
        // name appears.
        return text.contains("sin") || text.contains("cos") || text.contains("tan");
    }

    public static boolean isEmptyExpr(String expr) {
        return expr == null || expr.trim().isEmpty();
    }

    public static boolean isErrorText(Context context, String text) {
        return Arrays.asList(context.getResources().getStringArray(R.array.errors_array))
                .contains(text);
    }

    /**
     * Error text and anything the standard keypad cannot edit is cleared.
     */
    public static boolean isClearableExpr(Context context, String expr) {
        if (isErrorText(context, expr)) {
            return true;
        }
        // Any character outside STANDARD_CHARS makes the text clearable. For example, "12+3" stays
        // editable, but "sin(30)" is cleared because of 's' and the parentheses.
        for (int i = 0; i < expr.length(); i++) {
            if (STANDARD_CHARS.indexOf(expr.charAt(i)) == -1) {
                return true;
            }
        }
        return false;
    }

    public static String formatNumber(double value) {
        // The formatting is done by the arity library's Util.doubleToString with the fixed
        // arguments 12 and 5.
        return Util.doubleToString(value, 12, 5);
    }
}
