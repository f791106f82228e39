/*
 * Drives ExpressionBuilder the way key presses do and checks both the text it shows and the result
 * that ExpressionEvaluator gives for the lexer's expression string. type appends one key label at
 * a time to an empty builder, and evaluate passes the degree or radian choice to toExprString and
 * returns either the result or the error's string. The expected strings cover operator display,
 * grouping commas, scripted roots and logs, exponents, the sign key, and how stored text is parsed
 * again.
 */
package app.expression;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.syteza.calculator.ExpressionEvaluator;
import com.syteza.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpressionEngineTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SymbolMap symbols = new SymbolMap(context);

    private ExpressionBuilder type(String... keys) {
        // Each call starts from empty text with the same SymbolMap, so the builders in a test do
        // not share state.
        ExpressionBuilder builder = new ExpressionBuilder(context, "", symbols, '0', 10);
        for (String key : keys) {
            builder.append(key);
        }
        return builder;
    }

    /** Evaluates as the calculator does and returns the result or the error text. */
    private String evaluate(ExpressionBuilder builder, boolean degrees) {
        String[] answer = new String[1];
        new ExpressionEvaluator(symbols).evaluate(builder.getLexer().toExprString(degrees),
                (expr, result, error) -> answer[0] = error == -1 ? result : context.getString(error));
        return answer[0];
    }

    @Test
    public void typedKeysShowTheLexerTextAndEvaluate() {
        ExpressionBuilder builder = type("1", "2", "+", "3", "*", "4");
        // The typed '*' is shown as '×', and 12+3×4 evaluates to 24 because multiplication binds
        // first.
        assertEquals("12+3×4", builder.toString());
        assertEquals("24", evaluate(builder, true));
        builder.delete(builder.length() - 1, builder.length());
        assertEquals("12+3×", builder.toString());
        // Seven typed digits are grouped in threes with commas in the shown text.
        assertEquals("1,234,567", type("1", "2", "3", "4", "5", "6", "7").toString());
    }

    @Test
    public void trigonometryFollowsDegreesOrRadians() {
        assertEquals("0.5", evaluate(type("sin(", "30", ")"), true));
        assertEquals("-1", evaluate(type("cos(", "π", ")"), false));
        assertEquals("1", evaluate(type("tan(", "45", ")"), true));
    }

    @Test
    public void rootsPowersFactorialPercentAndLogs() {
        // "[2]" is a superscript index typed before the root sign, and the shown text drops the
        // brackets: "2√(16)", which evaluates to 4.
        ExpressionBuilder square = type("[2]√", "(", "16", ")");
        assertEquals("2√(16)", square.toString());
        assertEquals("4", evaluate(square, true));
        assertEquals("3", evaluate(type("[3]√", "(", "27", ")"), true));
        // Typing 4 and then the "[x]√y" key makes 4 the index, so the fourth root of 16 gives 2.
        assertEquals("2", evaluate(type("4", "[x]√y", "16"), true));
        assertEquals("1024", evaluate(type("2", "^", "10"), true));
        assertEquals("9", evaluate(type("3", "^2"), true));
        assertEquals("0.25", evaluate(type("4", "^(-1)"), true));
        assertEquals("120", evaluate(type("5", "!"), true));
        assertEquals("0.5", evaluate(type("50", "%"), true));
        assertEquals("3", evaluate(type("2", "log{x}y(", "8", ")"), true));
        assertEquals("3", evaluate(type("log{10}(", "1000", ")"), true));
        assertEquals("1", evaluate(type("ln(", "e", ")"), true));
        // π right after 2 multiplies, and the result is shown to 12 significant digits:
        // 6.28318530718.
        assertEquals("6.28318530718", evaluate(type("2", "π"), true));
    }

    @Test
    public void exponentsAndSignKeys() {
        ExpressionBuilder exponent = type("1.5", "EE", "3", "+", "1");
        // The "EE" key stays as typed in the text, and 1.5EE3 is read as 1500, so adding 1 gives
        // 1501.
        assertEquals("1.5EE3+1", exponent.toString());
        assertEquals("1501", evaluate(exponent, true));
        assertEquals("-5", type("5", "±").toString());
        assertEquals("1E15", evaluate(type("10", "^", "15"), true));
        assertEquals("1.5E-7", evaluate(type("1.5", "/", "10000000"), true));
        // Digits typed after the sign key keep the minus, and the grouping covers all ten digits.
        assertEquals("-1,234,567,890", type("123456789", "±", "0", "1").toString());
        assertEquals("2×1,234,567,890", type("2", "*", "-", "1234567890", "±", "1").toString());
        String[] answer = new String[1];
        new ExpressionEvaluator(symbols).evaluate("2×10E5", (expr, result, error) -> answer[0] = result);
        // Given straight to the evaluator, "2×10E5" is 2×10×10^5 = 2000000.
        assertEquals("2000000", answer[0]);
    }

    @Test
    public void storedTextKeepsEachLogBaseAndRootIndexWhole() {
        ExpressionBuilder logs = new ExpressionBuilder(context, "log2(8)+log23(8)", symbols, '0', 10);
        // Each base is read whole from the stored text: log2(8) = 3 plus log23(8) = ln 8 / ln 23,
        // about 2.0794 / 3.1355 = 0.66319, so the sum is 3.66319418837.
        assertEquals("3.66319418837", evaluate(logs, true));
        ExpressionBuilder roots = new ExpressionBuilder(context, "3√(8)+23√(8)+3√(27)", symbols, '0', 10);
        // 3√(8) = 2, 23√(8) = 8^(1/23), about 1.09462, and 3√(27) = 3, so the sum is
        // 6.09462353643.
        assertEquals("6.09462353643", evaluate(roots, true));
    }

    @Test
    public void errorsReachTheCallback() {
        assertEquals(context.getString(R.string.syntax_error), evaluate(type("5", "*", "("), true));
        assertEquals(context.getString(R.string.error_NaN),
                evaluate(type("[2]√", "(", "-", "4", ")"), true));
        // Division by zero is not reported as an error; the result text "Infinity" comes back
        // through the result path.
        assertEquals("Infinity", evaluate(type("1", "/", "0"), true));
    }
}
