/*
 * Holds a calculator expression as a linked list of lexer nodes that begins with a begin node, and
 * builds two strings from it: a display string and an expression string for arity's Symbols
 * evaluator. Text enters through init, which wraps log bases and root indexes in braces and
 * brackets, then passes each character to append. In append, the last node takes characters until
 * it refuses one; a new node of the kind named by its next state is then created and given the
 * same character again. Science keys such as EE, ±, log with a base and nth root are handled
 * before any characters are fed. buildExprString rewrites percent, based logs, roots and
 * degree-mode trigonometry, and uses SubLexer to evaluate operands on their own.
 */
package com.syteza.calculator.lexer;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.syteza.calculator.R;
import util.ExprChars;
import keyinput.ZuiLog;
import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;

public class ExprEditor {

    private static final String TAG = ExprEditor.class.getSimpleName();
    /**
     * After construction and after every init, index 0 holds a BeginNode, unless an error has
     * replaced the whole list with one TextNode. append always feeds characters to the last node.
     */
    private final LinkedList<LexerNode> nodes = new LinkedList<>();
    /**
     * Passed to every DecimalNode that createNode builds.
     */
    private int radix = 10;
    /**
     * append sets this before each character. It is true when the list is only the begin node and
     * a lone "0". When it is true and a node is finished, the zero can be dropped in favour of the
     * node that follows.
     */
    private boolean zeroBegin;
    /**
     * init uses this character when the expression it receives counts as empty.
     */
    private char zeroChar = '0';

    /*
     * Evaluates the operand that follows a script node (log base or root index),
     * starting two nodes after the given index.
     */
    private class SubLexer {

        /**
         * This is the full node list of the caller. It is read but not changed here.
         */
        protected LinkedList<LexerNode> nodes;
        protected LinkedList<LexerNode> subNodes;
        /**
         * Index of the node two places before the operand. For a based log this is the log node,
         * with the base script node after it. For a root it is the script node, with the √ node
         * after it.
         */
        protected int index;
        protected boolean isDeg;
        /**
         * Running sum of getCloseSurplus over the paren tokens collected. Callers write that many
         * ")" after the evaluated operand.
         */
        protected int parenCount;
        /**
         * Stays null when there is no operand or it cannot be evaluated. Callers check this with
         * TextUtils.isEmpty and return the syntax error text.
         */
        protected String result;

        /**
         * All the work happens here: the operand is collected and evaluated as soon as the object
         * is built.
         */
        public SubLexer(LinkedList<LexerNode> nodes, boolean isDeg, int index) {
            this.nodes = nodes;
            this.isDeg = isDeg;
            this.index = index;
            collectSubNodes();
        }

        /**
         * The operand is evaluated on its own and its double is printed back as text, so the outer
         * expression sees a literal such as "8.0". NaN and syntax errors come back as null, which
         * callers treat as a syntax error.
         */
        private String evaluate(String expr) {
            try {
                Symbols symbols = new Symbols();
                double exprValue = symbols.eval(expr);
                if (Double.isNaN(exprValue)) {
                    return null;
                }
                return String.valueOf(exprValue);
            } catch (SyntaxException e) {
                return null;
            }
        }

        /**
         * Fills subNodes with the operand and evaluates it. For an operand that opens with a
         * group, collection stops at the first token that is all close while the running count is
         * zero or more. If no such token appears, collection runs to the end of the list.
         */
        protected void collectSubNodes() {
            int threeNodeIndex;
            int length;
            subNodes = new LinkedList<>();
            this.parenCount = 0;
            threeNodeIndex = this.index + 2;
            length = nodes.size();
            // When nothing follows the script node, subNodes stays empty and result stays null.
            if (threeNodeIndex >= length) {
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.warn(TAG, "SubLexer :: init :: threeNodeIndex(" + threeNodeIndex
                            + ") >= length(" + length + ")");
                }
                return;
            }
            LexerNode threeNode = nodes.get(threeNodeIndex);
            if (ExprChars.isGroupStart(threeNode)) {
                // collect nodes until the parentheses of the operand are balanced
                for (int i = threeNodeIndex; i < length; i++) {
                    LexerNode node = nodes.get(i);
                    if (node instanceof ParenToken) {
                        ParenToken parenToken = (ParenToken) node;
                        this.parenCount += parenToken.getCloseSurplus();
                        this.subNodes.add(node);
                        // The running count must not be negative here. This keeps a close paren
                        // that belongs to an inner group from ending the operand too early.
                        if (parenToken.isAllClose() && this.parenCount >= 0) {
                            break;
                        }
                    } else {
                        this.subNodes.add(node);
                    }
                }
            } else {
                // An operand without parentheses is a single node, for example the 8 in [3]√8.
                this.subNodes.add(threeNode);
            }
            // The operand goes through buildExprString with the same degree setting. That call is
            // recursive, so a log or root nested in the operand is rewritten before evaluation.
            this.result = evaluate(ExprEditor.this.buildExprString(this.subNodes, this.isDeg));
        }

        public String getResult() {
            return this.result;
        }

        public int getParenCount() {
            return this.parenCount;
        }

        public LinkedList<LexerNode> getSubNodes() {
            return subNodes;
        }
    }

    /**
     * The context is only used to load the syntax error string. A new editor shows just the begin
     * node.
     */
    public ExprEditor(Context context) {
        this.context = context;
        nodes.add(new BeginNode());
    }

    /**
     * The zero character and radix are set before init runs, so the nodes that init creates
     * already use them. init clears the begin node added by the other constructor and adds a new
     * one.
     */
    public ExprEditor(Context context, String expr, char zero, int radix) {
        this(context);
        zeroChar = zero;
        this.radix = radix;
        init(expr);
    }

    private Context context;

    /**
     * Records where the node's display text starts and ends in the builder. These offsets are
     * taken before trimming, and replace uses them as positions in toString.
     */
    private StringBuilder appendNode(StringBuilder sb, LexerNode node) {
        node.startIndex = sb.length();
        sb.append(node.toString());
        node.endIndex = sb.length();
        return sb;
    }

    /**
     * Same as appendNode, but records the offsets of the node's expression text.
     */
    private StringBuilder appendExprNode(StringBuilder sb, LexerNode node) {
        node.startIndex = sb.length();
        sb.append(node.toExprString());
        node.endIndex = sb.length();
        return sb;
    }

    /**
     * Every degree-mode function still being tracked gains the length of this open paren's
     * expression text. For example, sin at 1 followed by another "(" becomes 2. A new function is
     * registered only after this call, so its own paren is not counted twice.
     */
    private void autoAddFuncLeftParen(LinkedHashMap<FunctionNode, Integer> leftParenInfos,
            LexerNode node) {
        int currentLexerStepLen = node.toExprString().length();
        Iterator<Map.Entry<FunctionNode, Integer>> accessor = leftParenInfos.entrySet().iterator();
        int i = 0;
        while (accessor.hasNext()) {
            i++;
            Map.Entry<FunctionNode, Integer> entry = accessor.next();
            FunctionNode key = entry.getKey();
            Integer count = entry.getValue() + currentLexerStepLen;
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog.debug(TAG, "toExprString :: autoAddFuncLeftParen :: " + node
                        + ": [" + i + "]" + key + "(" + key.hashCode() + ")=>" + count);
            }
            leftParenInfos.put(key, count);
        }
    }

    /**
     * Each tracked function loses the length of this closing token's text. An entry that falls to
     * zero or below is removed, and one ")" is written for it before the token itself. Example in
     * degree mode: sin ( 30 ) produces "sin((π/180)*(30))".
     */
    private void autoFixFuncRightParen(StringBuilder expr,
            LinkedHashMap<FunctionNode, Integer> leftParenInfos, LexerNode node) {
        int currentLexerStepLen = node.toExprString().length();
        int i = 0;
        Iterator<Map.Entry<FunctionNode, Integer>> accessor = leftParenInfos.entrySet().iterator();
        while (accessor.hasNext()) {
            i++;
            Map.Entry<FunctionNode, Integer> element = accessor.next();
            FunctionNode key = element.getKey();
            Integer leftLen = element.getValue() - currentLexerStepLen;
            if (leftLen > 0) {
                leftParenInfos.put(key, leftLen);
            } else {
                accessor.remove();
                expr.append(")");
            }
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog.debug(TAG, "toExprString :: autoFixFuncRightParen :: " + node
                        + ": [" + i + "]" + key + "(" + key.hashCode() + ")=>" + leftLen);
            }
        }
    }

    /**
     * Wraps the last node in parentheses. For example, [..., *, -5] becomes [..., *, (, -5, )].
     * The next states are re-linked so the predecessor leads to a paren, the new "(" leads to the
     * wrapped node's kind, and the wrapped node leads to a paren. The closing ")" keeps the old
     * next state, so the node created after it is the same kind as before. The ")" is returned as
     * the new last node.
     */
    private LexerNode autoFixParenToNegative(LexerNode node) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "autoFixParenToNegative :: last =  " + node + "  nodes = " + nodes);
        }
        LexerNode removed = nodes.removeLast();
        NodeState removedNextState = removed.nextState;
        nodes.getLast().nextState = NodeState.PAREN;
        LexerNode leftParen = new ParenToken('(');
        leftParen.nextState = removed.state;
        nodes.add(leftParen);
        removed.nextState = NodeState.PAREN;
        nodes.add(removed);
        LexerNode rightParen = new ParenToken(')');
        rightParen.nextState = removedNextState;
        nodes.add(rightParen);
        return rightParen;
    }

    /**
     * Kinds without a case throw IllegalArgumentException, which append turns into the syntax
     * error text.
     */
    private LexerNode createNode(NodeState state) {
        switch (state) {
            case SCRIPT:
                return new ScriptNode();
            case DECIMAL:
                // The decimal node is told whether the expression is currently a lone zero.
                return new DecimalNode(this.radix, isZeroInput());
            case FUNCTION:
                return new FunctionNode();
            case OPERATOR:
                return new OperatorToken();
            case CONST:
                return new ConstNode();
            case BEGIN:
                return new BeginNode();
            case PAREN:
                return new ParenToken();
            case SPACE:
                return new SpaceToken();
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Scans backward over the trailing run of decimal and constant nodes. It returns true if any
     * of them has an E in its expression text, so a number such as 1E5 cannot receive a second EE.
     * The scan stops at the first node of another kind, which at the latest is the begin node.
     */
    private boolean hasEENumber() {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            LexerNode node = nodes.get(i);
            if ((node instanceof DecimalNode) || (node instanceof ConstNode)) {
                if (node.toExprString().contains("E")) {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * True only for exactly two nodes, the begin node and one node that shows "0".
     */
    private boolean isZeroInput() {
        return nodes.size() == 2 && "0".equals(nodes.get(1).toString());
    }

    /**
     * Decides whether a science key may follow the current last node. For every key not listed in
     * the cases, the only limit is the rule for what may follow a root sign.
     */
    private boolean canAppendOperator(String key, LexerNode peek) {
        switch (key) {
            // These keys need a number directly before them.
            case "log{x}y(":
            case "EE":
            case "!":
            case "%":
                return ExprChars.isNumberNode(peek);
            // Powers are also allowed after a closing paren, for example (2+3)^2.
            case "^":
            case "^2":
            case "^3":
            case "^(-1)":
                if (ExprChars.isNumberNode(peek)) {
                    return true;
                }
                return peek.toString().equals(")");
            case "[x]\u221ay":
                // The root key is refused when the node just before the last node shows √. An
                // index greater than zero keeps the begin node out of this check.
                int index = nodes.indexOf(peek) - 1;
                if (index > 0) {
                    String result = nodes.get(index).toString();
                    if ("\u221a".equals(result)) {
                        return false;
                    }
                }
                return ExprChars.isNumberNode(peek);
            default:
                String expr = peek.toString();
                int exprLen = expr.length();
                // after a root sign only a digit or the start of an operand may follow
                if (exprLen > 0 && '\u221a' == expr.charAt(exprLen - 1)) {
                    if (TextUtils.isDigitsOnly(key)) {
                        return true;
                    }
                    switch (key) {
                        case "\u03c0":
                        case "e":
                        case "(":
                        case "-":
                            return true;
                        default:
                            return false;
                    }
                }
                return true;
        }
    }

    /**
     * Matches the tail [log, script base, "(", number]. This is the first number of a based log's
     * argument, for example log{2}(8. The root key is refused there. More than four nodes are
     * needed to read back three places.
     */
    private boolean isConflictWithLog(String key, LexerNode peek) {
        int nodeCount = nodes.size();
        if (nodeCount > 4) {
            LexerNode textNode = nodes.get(nodeCount - 2);
            LexerNode scriptNode = nodes.get(nodeCount - 3);
            LexerNode logNode = nodes.get(nodeCount - 4);
            if ("log".equals(logNode.toString()) && (scriptNode instanceof ScriptNode)
                    && "(".equals(textNode.toString()) && ExprChars.isNumberNode(peek)) {
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.warn(TAG, "isConflictWithLog :: " + key
                            + " has conflict with before log{x}(y");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the tail [script index, √, number], which is the first number of a root's operand.
     * The based log key is refused there.
     */
    private boolean isConflictWithNRoot(String key, LexerNode peek) {
        int nodeCount = nodes.size();
        if (nodeCount > 3) {
            LexerNode textNode = nodes.get(nodeCount - 2);
            LexerNode scriptNode = nodes.get(nodeCount - 3);
            if ((scriptNode instanceof ScriptNode) && "\u221a".equals(textNode.toString())
                    && ExprChars.isNumberNode(peek)) {
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.warn(TAG, "isConflictWithNRoot :: " + key
                            + " has conflict with before [x]\u221ay");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the key must be refused. After a trailing EE only +, - or a digit may
     * follow. After EE+ only - or a digit may follow. After EE- only + or a digit may follow. Any
     * other key in these three cases reaches the final return true.
     */
    private boolean isConflictToLastAction(String key, LexerNode peek) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.warn(TAG, "isConflictToLastAction :: " + key + " nodes.size() = " + nodes.size());
        }
        if (peek.toString().endsWith("EE")) {
            if (key.equals("+")) {
                return false;
            }
            if (key.equals("-")) {
                return false;
            }
            if (TextUtils.isDigitsOnly(key)) {
                return false;
            }
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog
                        .warn(
                                TAG,
                                "isConflictToLastAction :: "
                                        + key
                                        + " has conflict with before EE, you can input +|- or digit");
            }
        } else if (peek.toString().endsWith("EE+")) {
            if (key.equals("-")) {
                return false;
            }
            if (TextUtils.isDigitsOnly(key)) {
                return false;
            }
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog
                        .warn(
                                TAG,
                                "isConflictToLastAction :: "
                                        + key
                                        + " has conflict with before EE+, you can input - or digit");
            }
        } else if (peek.toString().endsWith("EE-")) {
            if (key.equals("+")) {
                return false;
            }
            if (TextUtils.isDigitsOnly(key)) {
                return false;
            }
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog
                        .warn(
                                TAG,
                                "isConflictToLastAction :: "
                                        + key
                                        + " has conflict with before EE-, you can input + or digit");
            }
        } else {
            // Without an EE tail, the only conflicts are between a based log and an nth root
            // started right after each other's first number.
            switch (key) {
                case "log{x}y(":
                    if (isConflictWithNRoot(key, peek)) {
                        return true;
                    }
                    break;
                case "[x]\u221ay":
                    if (isConflictWithLog(key, peek)) {
                        return true;
                    }
                    break;
            }
            return false;
        }
        return true;
    }

    /**
     * Used to refuse EE. It is true for any node that is not a decimal node, and for decimals with
     * no point that end in 0. For example, "10" gives true, while "1.0" and "5" give false.
     */
    private boolean isIntegerZeroNode(LexerNode node) {
        if (!(node instanceof DecimalNode)) {
            return true;
        }
        String text = node.toString();
        if (!text.contains(".") && text.endsWith("0")) {
            return true;
        }
        return false;
    }

    /**
     * Drops the last node and gives its next state to the new last node. That way the node created
     * next is the same kind as the one that was removed. The parameter's incoming value is
     * ignored.
     */
    private LexerNode removeLastNode(LexerNode last) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "removeLast ::  nodes = " + nodes + "  last = " + last);
        }
        LexerNode removed = nodes.removeLast();
        last = nodes.getLast();
        last.nextState = removed.nextState;
        return last;
    }

    /**
     * Returns true when the key was fully handled or refused, so append stops. Returns false when
     * the key's characters should be fed through the nodes as usual.
     */
    private boolean appendScienceOperation(String key, LexerNode last, boolean checkConflict,
            String expr) {
        if (!canAppendOperator(key, last)) {
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog.warn(TAG, "appendScienceOperation :: Can't append " + key
                        + ", Because you didn't input number before");
            }
            return true;
        } else if (expr.length() > 2 && "+-*/".indexOf(key) != -1
                && (expr.substring(expr.length() - 2, expr.length()).equals("*-") || expr
                        .substring(expr.length() - 2, expr.length()).equals("/-"))) {
            return true;
        } else {
            if (isConflictToLastAction(key, last)) {
                return true;
            }
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog.debug(TAG, "appendScienceOperation :: appendExpr =  " + key + "  nodes = "
                        + nodes + "  last = " + last);
            }
            switch (key) {
                case "EE":
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug(TAG, "appendScienceOperation :: EE");
                    }
                    if (hasEENumber()) {
                        if (ZuiLog.isTraceEnabled()) {
                            ZuiLog.warn(TAG, "appendScienceOperation :: Can't append " + key
                                    + ", Because you had input EE in number");
                        }
                        return true;
                    } else if (isIntegerZeroNode(last)) {
                        if (ZuiLog.isTraceEnabled()) {
                            ZuiLog.warn(
                                    TAG,
                                    "appendScienceOperation :: Can't append "
                                            + key
                                            + ", Because you had input disable decimal before EE");
                        }
                        return true;
                    }
                    // EE passed its checks and is returned as false, so append feeds its
                    // characters to the nodes.
                    return false;
                case "±":
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug(TAG, "appendScienceOperation :: \u00b1");
                    }
                    // Only a decimal node changes sign, and if negating leaves it with no text it
                    // is removed. The key is consumed either way, so ± after any other node does
                    // nothing.
                    if (last instanceof DecimalNode) {
                        DecimalNode lastDecimal = (DecimalNode) last;
                        lastDecimal.negate();
                        if (lastDecimal.toString().length() == 0) {
                            nodes.removeLast();
                        }
                    }
                    return true;
                case "log{x}y(":
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug(TAG, "appendScienceOperation :: log{x}y(");
                    }
                    // the last number becomes the base of the logarithm
                    LexerNode base = nodes.removeLast();
                    // The base number is replaced by [log, subscript script node holding the base,
                    // "("]. For example, 2 becomes log{2}(. The next states are set so that
                    // following input belongs to the argument.
                    last = nodes.getLast();
                    last.nextState = NodeState.FUNCTION;
                    LexerNode logNode = new FunctionNode("log");
                    nodes.add(logNode);
                    logNode.nextState = NodeState.SCRIPT;
                    LexerNode baseNode = new ScriptNode(base.toString(), ScriptNode.Type.SUB);
                    nodes.add(baseNode);
                    baseNode.nextState = NodeState.PAREN;
                    LexerNode left = new ParenToken('(');
                    nodes.add(left);
                    return true;
                case "[x]\u221ay":
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug(TAG, "appendScienceOperation :: [x]\u221ay");
                    }
                    // the last number becomes the index of the root
                    LexerNode rootIndex = nodes.removeLast();
                    // The index number is replaced by [script node holding it, √]. For example, 3
                    // becomes [3]√, ready for the operand.
                    last = nodes.getLast();
                    last.nextState = NodeState.SCRIPT;
                    LexerNode scriptNode = new ScriptNode(rootIndex.toString());
                    nodes.add(scriptNode);
                    LexerNode rootSign = new OperatorToken("\u221a");
                    nodes.add(rootSign);
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Main input path. A science key is tried first, then each character is fed to the last node.
     * When checkConflict is true, it is passed on to the nodes' appendChar.
     */
    public void append(String expr, boolean checkConflict) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "append :: [" + toString() + "] appendExpr = " + expr
                    + ", autoFix = " + checkConflict + "  nodes = " + nodes);
        }
        LexerNode last = nodes.getLast();
        this.zeroBegin = isZeroInput();
        // The display string is passed so the *- and /- check can read its ending.
        if (appendScienceOperation(expr, last, checkConflict, toString())) {
            return;
        }
        int len = expr.length();
        int i = 0;
        while (i < len) {
            char c = expr.charAt(i);
            // A ')' with no open paren to match drops that character and every character after it
            // in expr.
            if (')' == c && getOpenParenCount() < 1) {
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.warn(TAG, "append :: Can't input ')', Because no more '('");
                }
                return;
            }
            if (ExprChars.isSpace(c)) {
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.warn(TAG, "append :: Ignore space");
                }
                i++;
                continue;
            }
            try {
                // The list may have changed since the last character, so the lone-zero state is
                // worked out again here.
                this.zeroBegin = isZeroInput();
                last.appendChar(c, checkConflict);
                if (ZuiLog.isTraceEnabled()) {
                    ZuiLog.debug(TAG, "append :: After append nextState = "
                            + last.nextState + ", processing = " + last.accepted
                            + "   zeroBegin = " + this.zeroBegin);
                }
                // When the node did not take the character, its next state decides what happens.
                // If that state is END, the character is skipped.
                if (!last.accepted) {
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug(TAG, "append :: nextState = " + last.nextState);
                    }
                    if (last.nextState != NodeState.END) {
                        // appendLast finishes the node. When it succeeds on a lone zero and the
                        // next node is a script, function, constant, space or paren, the zero node
                        // is removed, so that node starts the expression instead of following 0.
                        if (last.appendLast(this.zeroBegin)) {
                            if (ZuiLog.isTraceEnabled()) {
                                ZuiLog.info(TAG,
                                        "append :: AppendLast success, do more thing!");
                            }
                            if (this.zeroBegin) {
                                switch (last.nextState) {
                                    case SCRIPT:
                                    case FUNCTION:
                                    case CONST:
                                    case SPACE:
                                    case PAREN:
                                        last = removeLastNode(last);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            if (ZuiLog.isTraceEnabled()) {
                                ZuiLog
                                        .info(TAG,
                                                "append :: AppendLast failure, so remove last!");
                            }
                            // When the node cannot be finished it is removed, and its next state
                            // passes to the node before it.
                            last = removeLastNode(last);
                        }
                        if (ZuiLog.isTraceEnabled()) {
                            ZuiLog.debug(TAG, "append :: c = " + c + ", last = " + last);
                        }
                        String lastStr = last.toString();
                        // A finished node whose text begins with '-' and that leads to an operator
                        // is wrapped as (-n) before the operator node is created.
                        if (lastStr.length() > 0 && '-' == lastStr.charAt(0)) {
                            switch (last.nextState) {
                                case OPERATOR:
                                    last = autoFixParenToNegative(last);
                                    break;
                                default:
                                    break;
                            }
                        }
                        last = createNode(last.nextState);
                        nodes.add(last);
                        // feed the same character again to the new node
                        i--;
                    }
                }
                i++;
            } catch (IllegalArgumentException e) {
                if (ZuiLog.debugEnabled) {
                    ZuiLog.error(TAG,
                            "append :: IllegalArgumentException Error = " + e.getMessage());
                    ZuiLog.error(TAG, "append :: \"" + toString() + "\".append('" + c
                            + "') => Failure");
                }
                e.printStackTrace();
                setErrorMessage(R.string.syntax_error);
                break;
            }
        }
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "append ::  nodes = " + nodes);
        }
    }

    /**
     * The begin node is removed as well, and the list becomes a single text node. init later keeps
     * such text as one text node if ExprChars.isErrorText accepts it.
     */
    public void setErrorMessage(int strResource) {
        LexerNode errorNode = new TextNode(this.context.getString(strResource));
        nodes.clear();
        nodes.add(errorNode);
    }

    public List<ScriptNode> getScriptNodes() {
        // Called for its side effect: rebuilding the display string refreshes every node's start
        // and end offsets, so the script nodes returned carry current positions.
        toString();
        List<ScriptNode> scriptNodes = new ArrayList<>();
        for (LexerNode node : nodes) {
            if (node instanceof ScriptNode) {
                scriptNodes.add((ScriptNode) node);
            }
        }
        return scriptNodes;
    }

    /**
     * append accepts a ')' only while this count is at least 1.
     */
    public int getOpenParenCount() {
        int parenCount = 0;
        for (LexerNode node : nodes) {
            if (node instanceof ParenToken) {
                // Adds up the open surplus of every paren token in the whole list.
                parenCount += ((ParenToken) node).getOpenSurplus();
            }
        }
        return parenCount;
    }

    /**
     * Builds the display string. A "^" node directly followed by a script node is not shown, and
     * only the script node is written. For example, [2, ^, script 3] shows as 2 followed by the
     * script text. If the result is blank after trimming, "0" is returned.
     */
    public String nodesToString(List<LexerNode> exprNodes) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "toString ::   nodes  = " + exprNodes);
        }
        StringBuilder expr = new StringBuilder();
        int i = 0;
        int length = exprNodes.size();
        while (i < length) {
            LexerNode currentNode = exprNodes.get(i);
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog.debug(TAG, "toString :: currentState = " + currentNode.state
                        + ", value = " + currentNode.toString());
            }
            String currentToString = currentNode.toString();
            int nextStateIndex = i + 1;
            if (!"^".equals(currentToString) || nextStateIndex >= length
                    || !(exprNodes.get(nextStateIndex) instanceof ScriptNode)) {
                expr = appendNode(expr, currentNode);
                i++;
            } else {
                LexerNode right = exprNodes.get(nextStateIndex);
                expr = appendNode(expr, right);
                i += 2;
            }
        }
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "toString :: " + expr.toString());
        }
        String result = expr.toString().trim();
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return "0";
    }

    @Override
    public String toString() {
        return nodesToString(this.nodes);
    }

    public String buildExprString(LinkedList<LexerNode> nodes, boolean isDeg) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "toExprString :: nodes = " + nodes + ", isDeg = " + isDeg);
        }
        StringBuilder expr = new StringBuilder();
        // Maps each degree-mode trigonometric function to the number of open-paren characters it
        // still has unclosed, in the order the functions were found. A function stays in the map
        // until its group is closed.
        LinkedHashMap<FunctionNode, Integer> leftParenInfos = new LinkedHashMap<>();
        int i = 0;
        int length = nodes.size();
        while (i < length) {
            LexerNode currentLexer = nodes.get(i);
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog.debug(TAG, "toExprString :: currentState = " + currentLexer.state
                        + ", value = " + currentLexer.toExprString());
            }
            int nextIndex = i + 1;
            if (nextIndex < length) {
                LexerNode nextLexer = nodes.get(nextIndex);
                // A number followed by a node that starts with % becomes a division by 100. For
                // example, 50 then % gives "(50/100)", and the rest of the % node's text, if any,
                // follows.
                if (ExprChars.isNumberNode(currentLexer) && nextLexer.toExprString().startsWith("%")) {
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug(TAG, "toExprString :: xx%");
                    }
                    expr.append("(" + currentLexer.toString() + "/"
                            + "100)"
                            + nextLexer.toExprString().replace("%", ""));
                    i += 2;
                    continue;
                }
                if ("log".equals(currentLexer.toExprString())
                        && (nextLexer instanceof ScriptNode)) {
                    String exprTmp;
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug(TAG, "toExprString :: log");
                    }
                    // Base 10 writes only the log node here. The base node is reached on the next
                    // pass and handled as an ordinary node.
                    if ("10".equals(nextLexer.toExprString())) {
                        if (ZuiLog.isTraceEnabled()) {
                            ZuiLog.debug(TAG, "toExprString :: log{10}");
                        }
                        expr = appendExprNode(expr, currentLexer);
                    } else {
                        int threeNodeIndex = i + 2;
                        if (threeNodeIndex < length) {
                            if (ZuiLog.isTraceEnabled()) {
                                ZuiLog.debug(TAG, "toExprString :: log{x}y");
                            }
                            // A base other than 10 must be followed by a group, otherwise the
                            // whole result is the syntax error text. When nothing follows the
                            // base, nothing is written for the log node.
                            if (!ExprChars.isGroupStart(nodes.get(threeNodeIndex))) {
                                return this.context.getString(R.string.syntax_error);
                            }
                            if (ZuiLog.isTraceEnabled()) {
                                ZuiLog.debug(TAG, "toExprString :: log{x}y get log sub nodes");
                            }
                            SubLexer logSubLexer = new SubLexer(nodes, isDeg, i);
                            exprTmp = logSubLexer.getResult();
                            if (TextUtils.isEmpty(exprTmp)) {
                                return this.context.getString(R.string.syntax_error);
                            }
                            int logSubParenCount = logSubLexer.getParenCount();
                            LinkedList<LexerNode> logSubNodes = logSubLexer.getSubNodes();
                            // change of base: log{x}(y) = log(y)/log(x)
                            exprTmp = "log(" + exprTmp + ")/log(" + nextLexer.toExprString() + ")";
                            if (ZuiLog.isTraceEnabled()) {
                                ZuiLog.debug(TAG, "toExprString :: log{x}y expr = " + exprTmp);
                            }
                            expr.append(exprTmp);
                            // Closing parens counted by the sub-lexer beyond balance are carried
                            // into the output.
                            if (logSubParenCount > 0) {
                                for (int parenI = 0; parenI < logSubParenCount; parenI++) {
                                    expr.append(")");
                                }
                            }
                            // Skips the base and argument nodes, and the i++ below moves past the
                            // last of them. Example: with log at 1, base at 2 and the argument ( 8
                            // ) at 3 to 5, this gives 2 + 3 = 5, and the next pass starts at 6.
                            i = nextIndex + logSubNodes.size();
                        }
                    }
                    i++;
                    continue;
                }
                if ((currentLexer instanceof ScriptNode)
                        && "\u221a".equals(nextLexer.toExprString())) {
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug(TAG, "toExprString :: \u221a");
                    }
                    // Index 2 writes only the √ node's expression text and skips the script node,
                    // so [2]√ reads as a plain square root.
                    if (!"2".equals(currentLexer.toExprString())) {
                        String exprNRoot;
                        int subNodeCount;
                        if ("3".equals(currentLexer.toExprString())) {
                            if (ZuiLog.isTraceEnabled()) {
                                ZuiLog.debug(TAG, "toExprString :: \u00b3\u221a");
                            }
                            if (i + 2 >= length) {
                                return this.context.getString(R.string.syntax_error);
                            }
                            SubLexer nRootLexer = new SubLexer(nodes, isDeg, i);
                            String operand = nRootLexer.getResult();
                            if (TextUtils.isEmpty(operand)) {
                                return this.context.getString(R.string.syntax_error);
                            }
                            LinkedList<LexerNode> nRootNodes = nRootLexer.getSubNodes();
                            // Example: [3]√8 gives "cbrt(8.0)".
                            exprNRoot = "cbrt(" + operand + ")";
                            if (ZuiLog.isTraceEnabled()) {
                                ZuiLog.debug(TAG, "toExprString :: \u00b3\u221a = " + exprNRoot);
                            }
                            expr.append(exprNRoot);
                            for (int parenI = 0; parenI < nRootLexer.getParenCount(); parenI++) {
                                expr.append(")");
                            }
                            subNodeCount = nRootNodes.size();
                        } else {
                            if (ZuiLog.isTraceEnabled()) {
                                ZuiLog.debug(TAG, "toExprString :: x\u221ay");
                            }
                            if (i + 2 >= length) {
                                return this.context.getString(R.string.syntax_error);
                            }
                            SubLexer nRootLexer = new SubLexer(nodes, isDeg, i);
                            exprNRoot = nRootLexer.getResult();
                            if (TextUtils.isEmpty(exprNRoot)) {
                                return this.context.getString(R.string.syntax_error);
                            }
                            int nRootParenCount = nRootLexer.getParenCount();
                            LinkedList<LexerNode> nRootNodes = nRootLexer.getSubNodes();
                            // Example: [4]√16 gives "16.0^(1/4)".
                            exprNRoot = exprNRoot + "^(1/" + currentLexer.toExprString() + ")";
                            if (ZuiLog.isTraceEnabled()) {
                                ZuiLog.debug(TAG, "toExprString ::  x\u221ay = " + exprNRoot);
                            }
                            expr.append(exprNRoot);
                            if (nRootParenCount > 0) {
                                for (int parenI = 0; parenI < nRootParenCount; parenI++) {
                                    expr.append(")");
                                }
                            }
                            subNodeCount = nRootNodes.size();
                        }
                        // Script at S, √ at S+1 and an operand of n nodes from S+2 means the next
                        // node is at S+2+n. That equals nextIndex plus n plus 1.
                        i = nextIndex + subNodeCount + 1;
                        continue;
                    }
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug(TAG, "toExprString :: \u00b2\u221a");
                    }
                    expr = appendExprNode(expr, nextLexer);
                    i += 2;
                    continue;
                }
                // In degree mode, a trigonometric function followed by an opening paren is written
                // as f((π/180)*( and tracked. The extra group is closed when the function's own
                // paren closes.
                if (isDeg && (currentLexer instanceof FunctionNode)
                        && (nextLexer instanceof ParenToken)
                        && ((ParenToken) nextLexer).isAllOpen()) {
                    if (ZuiLog.isTraceEnabled()) {
                        ZuiLog.debug(TAG, "toExprString :: isDeg " + currentLexer);
                    }
                    if (ExprChars.isTrigonometric(currentLexer.toExprString())) {
                        if (ZuiLog.isTraceEnabled()) {
                            ZuiLog.debug(TAG, "toExprString :: Trigonometric");
                        }
                        expr = appendExprNode(expr, currentLexer);
                        expr = appendExprNode(expr, nextLexer);
                        // This paren first counts toward any trigonometric functions that are
                        // still open, such as an outer sin in sin(cos(. Only after that is this
                        // function registered with the paren's own length.
                        autoAddFuncLeftParen(leftParenInfos, nextLexer);
                        leftParenInfos.put((FunctionNode) currentLexer, Integer.valueOf(nextLexer.toExprString()
                                .length()));
                        // convert the degree argument to radians
                        expr.append("(\u03c0/180)*(");
                        i += 2;
                        continue;
                    }
                }
            }
            boolean isParenToken = currentLexer instanceof ParenToken;
            // Ordinary open parens raise every tracked count. Closing parens lower them, and may
            // first write the extra ")" of a degree group that has finished.
            if (isParenToken && ((ParenToken) currentLexer).isAllOpen()) {
                autoAddFuncLeftParen(leftParenInfos, currentLexer);
            }
            if (isParenToken && ((ParenToken) currentLexer).isAllClose()) {
                autoFixFuncRightParen(expr, leftParenInfos, currentLexer);
            }
            expr = appendExprNode(expr, currentLexer);
            i = nextIndex;
        }
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "toExprString :: expr = " + expr.toString());
        }
        return expr.toString();
    }

    /**
     * isDeg decides whether trigonometric arguments are converted from degrees.
     */
    public String toExprString(boolean isDeg) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "toExprString :: isDeg = " + isDeg);
        }
        return buildExprString(this.nodes, isDeg);
    }

    /**
     * start and end are positions in the display string, as recorded by appendNode. The edited
     * text is parsed again from scratch through init, so every node is rebuilt. Offsets outside
     * the string make StringBuffer.replace throw.
     */
    public void replace(int start, int end, String str) {
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.debug(TAG, "replace :: start = " + start + ", end = " + end + ", string = "
                    + str);
        }
        StringBuffer sb = new StringBuffer(toString());
        sb.replace(start, end, str);
        init(sb.toString());
    }

    /**
     * Scans backward from the end. Number nodes are passed over, and each "=" records its index,
     * so the leftmost one reached wins. The scan stops at the nearest +, -, * or /. Example with 2
     * and 3 as number nodes: [begin, 2, +, 3, =] gives "+3", the operator and operand after it.
     * Any other node returns an empty string.
     */
    public String getLastAccumulateExpr() {
        int i;
        int size = this.nodes.size();
        int lastEqualsIndex = size;
        if (ZuiLog.isTraceEnabled()) {
            ZuiLog.info(TAG, "getLastAccumulateExpr :: nodes length = " + size);
        }
        for (i = size - 1; i >= 0; i--) {
            LexerNode node = this.nodes.get(i);
            if (ZuiLog.isTraceEnabled()) {
                ZuiLog.info(TAG, "getLastAccumulateExpr :: node = " + node);
            }
            String operator = node.toString();
            if (!"=".equals(operator)) {
                if (!ExprChars.isNumberNode(node)) {
                    if (!(node instanceof OperatorToken)) {
                        return "";
                    }
                    switch (operator) {
                        case "*":
                        case "-":
                        case "+":
                        case "/":
                            size = i;
                            break;
                        default:
                            return "";
                    }
                    // stop at the last arithmetic operator
                    break;
                }
            } else {
                lastEqualsIndex = i;
            }
        }
        // Guards against an empty or reversed range between the operator and the "=".
        if (lastEqualsIndex <= size) {
            return "";
        }
        return nodesToString(this.nodes.subList(size, lastEqualsIndex));
    }

    public void init(String expr) {
        if (ZuiLog.debugEnabled) {
            ZuiLog.debug(TAG, "init :: expr = " + expr);
        }
        // Any earlier nodes, including an error text node, are discarded before parsing.
        this.nodes.clear();
        if (ExprChars.isErrorText(this.context, expr)) {
            this.nodes.add(new TextNode(expr));
            return;
        }
        if (!TextUtils.isEmpty(expr)) {
            String pattern;
            Pattern p;
            Matcher matcher;
            if (expr.indexOf("log") != -1) {
                if (ZuiLog.debugEnabled) {
                    ZuiLog.info(TAG, "init :: Auto fix log format!!!");
                }
                // wrap the log base in braces: logN -> log{N}
                pattern = "log(\\d+[,])*(\\d+)";
                p = Pattern.compile(pattern);
                // The matcher keeps scanning the text as it was before any rewrite. When a later
                // match repeats a base already wrapped, the lookahead in the replaceAll finds
                // nothing left to change in the updated text.
                matcher = p.matcher(expr);
                String logGroup = null;
                while (matcher.find()) {
                    logGroup = matcher.group();
                    if (logGroup == null) {
                        return;
                    }
                    if (ZuiLog.debugEnabled) {
                        ZuiLog.debug(TAG, "init :: log group = " + logGroup);
                    }
                    StringBuffer logBuffer = new StringBuffer(logGroup);
                    // Example: "log2(8)" matches "log2", and the brace inserted after "log" plus
                    // the one appended give "log{2}(8)".
                    logBuffer.insert(3, "{");
                    logBuffer.append("}");
                    // The match holds only "log", digits and commas, so it serves as a regex
                    // unchanged. Every occurrence of that whole base is rewritten, but not a
                    // longer base that starts with the same digits.
                    expr = expr.replaceAll(logGroup + "(?![\\d,])", logBuffer.toString());
                }
            }
            if (expr.indexOf("√") != -1) {
                if (ZuiLog.debugEnabled) {
                    ZuiLog.info(TAG, "init :: Auto fix √ format!!!");
                }
                // wrap the root index in brackets: N√ -> [N]√
                pattern = "(\\d+[,])*(\\d+)√";
                p = Pattern.compile(pattern);
                matcher = p.matcher(expr);
                while (matcher.find()) {
                    String strGroup = matcher.group();
                    if (strGroup == null) {
                        return;
                    }
                    if (ZuiLog.debugEnabled) {
                        ZuiLog.debug(TAG, "init :: \u221a group = " + strGroup);
                    }
                    StringBuffer strBuffer = new StringBuffer(strGroup);
                    strBuffer.insert(0, "[");
                    // Example: "3√8" matches "3√". A "[" is put in front and a "]" is put before
                    // the √, giving "[3]√8".
                    strBuffer.insert(strBuffer.length() - 1, "]");
                    // A longer index that ends with the same digits is left for its own match, and
                    // an index already bracketed is not bracketed again.
                    expr = expr.replaceAll("(?<![\\d,\\[])" + strGroup, strBuffer.toString());
                }
            }
        }
        // The begin node is added back after the text rewrites, so it is the node that receives
        // the first character.
        this.nodes.add(new BeginNode());
        if (ExprChars.isEmptyExpr(expr)) {
            expr = String.valueOf(this.zeroChar);
        }
        if (ZuiLog.debugEnabled) {
            ZuiLog.debug(TAG, "init :: expr = " + expr + "  nodes = " + this.nodes);
        }
        // The rewritten text is fed through append with checkConflict on, just as typed input
        // would be.
        append(expr, true);
    }
}
