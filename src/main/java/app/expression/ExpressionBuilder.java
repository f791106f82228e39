/*
 * Keeps the formula field's text in step with an ExprEditor lexer. Each edit is turned into
 * internal symbols by SymbolMap and passed to the lexer. The whole buffer is then rewritten from
 * the lexer's text and the script styles are laid on again, so the lexer, not the edit, decides
 * what is shown. getSpans and applySpans expose the lexer's script ranges so they can be applied
 * to other text.
 */
package app.expression;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;

import com.syteza.calculator.db.Span;
import com.syteza.calculator.lexer.ExprEditor;
import com.syteza.calculator.lexer.ScriptNode;

import java.util.LinkedList;

import keyinput.ScriptSpanFormatter;

/**
 * The formula field's text. Text appended at the end goes to the lexer as one key, any other edit
 * parses the whole text again; the shown text is then the lexer's, in display symbols, with its
 * super- and subscripts styled.
 */
public class ExpressionBuilder extends SpannableStringBuilder {

    private final ExprEditor lexer;
    private final SymbolMap symbolMap;

    public ExpressionBuilder(Context context, CharSequence source, SymbolMap symbolMap, char zero,
            int limit) {
        super(source);
        this.symbolMap = symbolMap;
        // The lexer holds the internal form; offsets taken from the displayed text are passed to
        // it unchanged, since SymbolMap swaps one character for one.
        lexer = new ExprEditor(context, symbolMap.normalize(source.toString()), zero, limit);
    }

    @Override
    public SpannableStringBuilder replace(int start, int end, CharSequence text, int textStart,
            int textEnd) {
        String key = symbolMap.normalize(text.subSequence(textStart, textEnd).toString());
        // Only an insertion at the very end is fed to the lexer as a key; anything else, including
        // a deletion with empty text, goes through lexer.replace.
        if (start == length() && end == length()) {
            lexer.append(key, true);
        } else {
            lexer.replace(start, end, key);
        }
        String shown = symbolMap.localize(lexer.toString());
        // super.replace calls SpannableStringBuilder's method directly, so this rewrite does not
        // re-enter the override.
        super.replace(0, length(), shown, 0, shown.length());
        applySpans(this);
        return this;
    }

    public ExprEditor getLexer() {
        return lexer;
    }

    public LinkedList<Span> getSpans() {
        LinkedList<Span> spans = new LinkedList<>();
        for (ScriptNode node : lexer.getScriptNodes()) {
            spans.add(new Span(node.getType(), node.getStartIndex(), node.getEndIndex(), 10));
        }
        return spans;
    }

    /**
     * Styles the lexer's scripts in target, which must start with this formula's text.
     */
    public void applySpans(Editable target) {
        for (Span span : getSpans()) {
            // A span ending past target's end is skipped rather than applied, so a shorter target
            // simply loses those scripts.
            if (span.end > target.length()) {
                continue;
            }
            if (span.type == ScriptNode.Type.SUB) {
                ScriptSpanFormatter.applySubscript(target, span.start, span.end);
            } else {
                ScriptSpanFormatter.applySuperscript(target, span.start, span.end);
            }
        }
    }
}
