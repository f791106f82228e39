/*
 * Stand-in for the arity library's Symbols (not served by any registry here). Parsing and
 * arithmetic are handed on to exp4j; this class adds what the calculator's expression text needs
 * beyond it: the root sign, percent, factorial, log in base 10 beside ln, and division by zero as
 * an infinite value. Impossible values come back as NaN.
 */
package org.javia.arity;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;
import net.objecthunter.exp4j.operator.Operator;

public class Symbols {

    private static final Operator FACTORIAL = new Operator("!", 1, true,
            Operator.PRECEDENCE_POWER + 1) {
        @Override
        public double apply(double... args) {
            return factorial(args[0]);
        }
    };

    private static final Operator DIVIDE = new Operator("/", 2, true,
            Operator.PRECEDENCE_DIVISION) {
        @Override
        public double apply(double... args) {
            return args[0] / args[1];
        }
    };

    private static final Function LOG = new Function("log") {
        @Override
        public double apply(double... args) {
            return Math.log10(args[0]);
        }
    };

    private static final Function LN = new Function("ln") {
        @Override
        public double apply(double... args) {
            return Math.log(args[0]);
        }
    };

    public double eval(String text) throws SyntaxException {
        try {
            Expression expression = new ExpressionBuilder(rewrite(text))
                    .operator(FACTORIAL, DIVIDE)
                    .functions(LOG, LN)
                    .build();
            return expression.evaluate();
        } catch (RuntimeException e) {
            throw new SyntaxException(text, e);
        }
    }

    /**
     * "√x" becomes "sqrt(x)", innermost first, and a percent sign means "/100".
     */
    private static String rewrite(String text) {
        String expr = text.replace("%", "/100");
        for (int root = expr.lastIndexOf('\u221a'); root != -1; root = expr.lastIndexOf('\u221a')) {
            int end = operandEnd(expr, root + 1);
            if (end == root + 1) {
                throw new IllegalArgumentException("no operand after the root sign");
            }
            expr = expr.substring(0, root) + "sqrt(" + expr.substring(root + 1, end) + ")"
                    + expr.substring(end);
        }
        return expr;
    }

    /**
     * The end of the operand that starts at start: an optional sign, then a group in
     * parentheses, a function call, a name or a number.
     */
    private static int operandEnd(String expr, int start) {
        int i = start;
        if (i < expr.length() && expr.charAt(i) == '-') {
            i++;
        }
        while (i < expr.length() && Character.isLetter(expr.charAt(i))) {
            i++;
        }
        if (i < expr.length() && expr.charAt(i) == '(') {
            int depth = 0;
            do {
                char c = expr.charAt(i++);
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            } while (depth > 0 && i < expr.length());
            return i;
        }
        while (i < expr.length() && (Character.isDigit(expr.charAt(i)) || expr.charAt(i) == '.'
                || expr.charAt(i) == 'E' || (expr.charAt(i - 1) == 'E'
                && (expr.charAt(i) == '-' || expr.charAt(i) == '+')))) {
            i++;
        }
        return i;
    }

    /**
     * n! for whole n, Γ(x + 1) for other x, NaN for negative whole numbers.
     */
    private static double factorial(double x) {
        if (x == Math.rint(x)) {
            if (x < 0) {
                return Double.NaN;
            }
            double product = 1;
            for (int i = 2; i <= x && product != Double.POSITIVE_INFINITY; i++) {
                product *= i;
            }
            return product;
        }
        return gamma(x + 1);
    }

    /**
     * Lanczos approximation (g = 7), with the reflection formula below 1/2.
     */
    private static double gamma(double x) {
        if (x < 0.5) {
            return Math.PI / (Math.sin(Math.PI * x) * gamma(1 - x));
        }
        double[] c = {0.99999999999980993, 676.5203681218851, -1259.1392167224028,
                771.32342877765313, -176.61502916214059, 12.507343278686905,
                -0.13857109526572012, 9.9843695780195716e-6, 1.5056327351493116e-7};
        x -= 1;
        double sum = c[0];
        double t = x + 7.5;
        for (int i = 1; i < c.length; i++) {
            sum += c[i] / (x + i);
        }
        return Math.sqrt(2 * Math.PI) * Math.pow(t, x + 0.5) * Math.exp(-t) * sum;
    }
}
