package com.syteza.calculator;

import app.expression.SymbolMap;
import keyinput.ZuiLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;
import org.javia.arity.Util;

/**
 * Normalizes keypad input and evaluates it with the arity Symbols evaluator. A null result with -1
 * means there is nothing to show. A null result with a resource id means an error.
 */
public class ExpressionEvaluator {
    private static final int PRECISION = 5;
    private static final String TAG = ExpressionEvaluator.class.getSimpleName();

    private SymbolMap inputFormatter;
    private Symbols symbols;

    public ExpressionEvaluator(SymbolMap symbolMap) {
        try {
            inputFormatter = symbolMap;
            symbols = new Symbols();
        } catch (Exception e) {
            // cannot initialize javia evaluator
        }
    }

    public void evaluate(String expr, EvaluationCallback callback) {
        ZuiLog.debug(TAG, "evaluate :: expr = " + expr + ", callback = " + callback);
        expr = inputFormatter.normalize(expr);
        // remove one trailing equals sign
        if (expr.length() > 0 && "=".indexOf(expr.charAt(expr.length()-1)) != -1) {
            expr = expr.substring(0, expr.length()-1);
        }
        // remove all trailing operators
        while (expr.length() > 0 && "+-/*".indexOf(expr.charAt(expr.length()-1)) != -1) {
            expr = expr.substring(0, expr.length()-1);
        }
        // Commas are dropped, so "1,234" becomes "1234".
        expr = expr.replace(",", "");
        // strip just 0E as seen on keypad
        Matcher matcher = Pattern.compile("(?<![0-9.])0[Ee][0-9]+").matcher(expr);
        if (matcher.find()) {
            // For example, "0E5" becomes "0", while "10E5" is left whole.
            expr = matcher.replaceAll("0");
        }
        // if expression cannot be evaluated, no problem
        try {
            // Double.valueOf either parses or throws. So this branch is taken for empty input or a
            // plain number such as "12.5", and no result is reported for either.
            if (expr.length() == 0 || Double.valueOf(expr) != null) {
                callback.onResult(expr, null, -1);
                return;
            }
        } catch (NumberFormatException e) {
        }

        try {
            double res = symbols.eval(expr);
            if (Double.isNaN(res)) {
                callback.onResult(expr, null, R.string.error_NaN);
            } else {
                String result = inputFormatter.localize(
                        Util.doubleToString(res, 12 /* maxDigits
                                                      includes digits after decimal point,
                                                      but not minus sign, decimal point, or
                                                      E+xxx exponent */, PRECISION));
                callback.onResult(expr, result, -1);
            }
        } catch (SyntaxException e) {
            // Only syntax errors are reported as errors; other exceptions from eval propagate to
            // the caller.
            callback.onResult(expr, null, R.string.syntax_error);
        }
    }

    public interface EvaluationCallback {
        public void onResult(String expr, String result, int errorResourceId);
    }
}
