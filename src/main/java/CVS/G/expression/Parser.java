package CVS.G.expression;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Vector;

/**
 * Parses an equation into a vector of expression nodes.
 * <p />
 * Function arguments and parenthesised sub-expressions are parsed
 * recursively into nested node vectors.
 */
class Parser extends LifecycleObject {

    // ====================================================================================
    // Instance variables
    // ====================================================================================

    private Vector variables;
    /**
     * Records every occurrence in parse order, duplicates included; variables holds one Variable
     * per distinct name.
     */
    private Vector variableNames;

    private Vector tokens;

    // ====================================================================================
    // Constructor
    // ====================================================================================

    /**
     * Constructor
     */
    public Parser() {

        this.variables = new Vector(2);
        this.variableNames = new Vector(2);
        this.tokens = new Vector(0);
    }

    // ====================================================================================
    // LifecycleObject interface
    // ====================================================================================

    /** 
     * Release the object.
     */
    @Override
    public void release() {

        // A repeated release returns early, leaving the already cleared vectors alone.
        if (isReleased2()) {
            return;
        }

        variables.clear();
        variableNames.clear();
        tokens.clear();

        super.release();
    }

    // ====================================================================================
    // Public methods
    // ====================================================================================

    /**
     * Parses an equation into a vector of expression nodes.
     *
     * @param equation The equation to parse.
     */
    public void parse(String equation) {

        // Cleared per parse, so each equation gets its own Variable objects.
        variables.clear();
        variableNames.clear();

        // The upper-cased copy is only tested with case-sensitive contains(). Replacement runs on
        // the original text and ignores case.
        String expressionUC = equation.toUpperCase();

        // normalize the spelling of function names found in the expression.
        // unary functions
        for (String functionName : NodeFactory.UNARY_FUNCTION_NAMES) {
            if (expressionUC.contains(functionName)) {
                equation = replaceFunctionName(equation, functionName);
            }
        }

        // binary functions
        for (String functionName : NodeFactory.BINARY_FUNCTION_NAMES) {
            if (expressionUC.contains(functionName)) {
                equation = replaceFunctionName(equation, functionName);
            }
        }

        // create parse tree
        tokens = buildTree(equation);
    }

    // ====================================================================================
    // Private methods
    // ====================================================================================

    /**
     * Replaces every occurrence of the function name, in any letter case and
     * followed by optional whitespace and '(', with the given spelling
     * directly followed by '('.
     * 
     * @param text The string to parse.
     * @param functionName The name of the function.
     */
    private String replaceFunctionName(String text, String functionName) {

        // The buffer comes from a pool and is recycled after the try block, even when an exception
        // has been reported.
        StringBuilder buf = StringBuilderPool.borrow();

        try {
            String lcFunctionName = functionName.toLowerCase();

            // construct regex
            for (int i = 0; i < functionName.length(); i++) {
                // Each letter becomes a class of both cases, so "MIN" yields
                // "[Mm][Ii][Nn](\s)*\(".
                char ch = functionName.charAt(i);
                if (!Character.isLetter(ch)) {
                    // be careful with [] symbols
                    buf.append('[');
                    buf.append(ch);
                    buf.append(']');
                    continue;
                }
                char lcCh = lcFunctionName.charAt(i);
                buf.append('[');
                buf.append(ch);
                buf.append(lcCh);
                buf.append(']');
            }
            buf.append("(\\s)*\\(");
            // Whitespace before '(' is dropped, so "min (a,b)" becomes "MIN(a,b)".
            text = text.replaceAll(buf.toString(), functionName + "\\(");

        } catch (Throwable e) {
            // On failure the text is returned as it stood before this replacement.
            ErrorReporter.report(e, getClass(), "Math - replace \""
                    + functionName + "\" in: " + text);
        }

        StringBuilderPool.recycle(buf);

        return text;
    }

    /**
     * Parses a string into expression nodes.
     *
     * @param expression The string expressions to parse into expressions.
     *
     * @return Vector A vector of expressions.
     */
    private Vector buildTree(String expression) {

        // remove first '+' positive sign, ie. "+123" -> "123"
        expression = expression.trim();

        // Only one leading '+' is removed.
        if (expression.startsWith("+")) {
            expression = expression.substring(1).trim();
        }

        Vector result = new Vector(3);
        NodeFactory factory = NodeFactory.getInstance();

        String tmpFunction;
        Expression expr;

        try {

            // Each branch sets i to the last index it consumed; the loop's i++ then moves past it.
            for (int i = 0; i < expression.length(); i++) {
                // ignore any whitespaces in expression
                if (Character.isWhitespace(expression.charAt(i))) {
                    continue;
                }

                // Binary names are tried first, so a name in both lists parses as a binary
                // function.
                if ((tmpFunction = matchFunctionAt(expression, i)) != null) {

                    // binary function at point i
                    int parenthesisLevel = 0;
                    int startIdx = i + tmpFunction.length();
                    int start1 = startIdx;
                    int end1 = startIdx;

                    // match parentheses to find the function arguments:
                    // start1 is set after the opening '(', end1 on the
                    // terminating ')' and id2 on the ',' that separates the
                    // left and right sub-expressions.
                    int id2 = -1;
                    // Only a ',' at depth 1 splits the arguments, so in "MAX(MIN(a,b),c)" the
                    // inner comma is ignored.
                    for (int x = startIdx; x < expression.length(); x++) {
                        if (expression.charAt(x) == '(') {
                            if (++parenthesisLevel == 1) {
                                start1 = x + 1;
                            }
                        } else if (expression.charAt(x) == ')') {
                            if (--parenthesisLevel == 0) {
                                end1 = x;
                                break;
                            }
                        } else if ((expression.charAt(x) == ',')
                                && (parenthesisLevel == 1)) {
                            id2 = x;
                        }
                    }
                    // Without a top-level comma no node is added and the call is skipped.
                    if (id2 > start1) {
                        result.addElement(factory.createBinaryFunction(tmpFunction,
                                buildTree(expression.substring(start1, id2)), // left sub-expression
                                buildTree(expression.substring(id2 + 1, end1)))); // right sub-expression
                    }
                    i = end1; // move i to most right point of function parameters

                } else if ((tmpFunction = matchOperatorAt(expression, i)) != null) {

                    // unary function at point i
                    int parenthesisLevel = 0;
                    int start1 = i + tmpFunction.length();
                    int end1 = start1;

                    for (int x = start1; x < expression.length(); x++) {
                        if (expression.charAt(x) == '(') {
                            // start1 will eventually be after the first '(' character
                            if (++parenthesisLevel == 1) {
                                start1 = x + 1;
                            }
                        } else if (expression.charAt(x) == ')') {
                            if (--parenthesisLevel == 0) {
                                end1 = x;
                                break;
                            }
                        }
                    }

                    result.addElement(factory.createUnaryFunction(tmpFunction,
                            buildTree(expression.substring(start1, end1))));
                    i = end1; // move i to most right point of function parameters

                } else if (expression.charAt(i) == '(') {
                    // handle sub-expression ie. (1+2) or (48+4)/3

                    int start1 = i;
                    int end1 = i;
                    int level = 0;
                    // An unmatched '(' leaves end1 at i. The substring then throws, and the catch
                    // keeps the nodes parsed so far.
                    for (int x = i; x < expression.length(); x++) {
                        if (expression.charAt(x) == '(') {
                            level++;
                        } else if (expression.charAt(x) == ')') {
                            level--;
                            if (level == 0) {
                                end1 = x;
                                break;
                            }
                        }
                    }
                    i = end1;
                    result.addElement(factory.createGroup(
                            buildTree(expression.substring(start1 + 1, end1))));

                } else if (expression.charAt(i) == '+'
                        || expression.charAt(i) == '*'
                        || expression.charAt(i) == '/') {
                    expr = null;
                    switch (expression.charAt(i)) {
                        case '*' :
                            // Operator codes used here: '+' 0, '-' 1, '*' 2, '/' 3.
                            expr = factory.createOperator((byte) 2);
                            break;
                        case '+' :
                            expr = factory.createOperator((byte) 0);
                            break;
                        case '/' :
                            expr = factory.createOperator((byte) 3);
                            break;
                        default :
                            break;
                    }
                    if (expr != null) {
                        result.addElement(expr);
                    }

                } else if (expression.charAt(i) == '-') {
                    // '-' starts a negative constant when the preceding node
                    // is an operator that is not a function; otherwise it is
                    // an operator node.
                    boolean unary = true;
                    boolean first = true;

                    if (result.size() > 0) {
                        unary = false;
                        expr = (Expression) (result.lastElement());

                        if (!NodeFactory.getInstance().isOperator(expr)
                                || NodeFactory.getInstance().isFunction(expr)) {
                            unary = true;
                        }
                    }

                    if (result.size() == 0) {
                        first = false;
                    }

                    // handle minus operation as a part of constant (i.e. -3.14)
                    if (!unary) {
                        // Example: "2*-3" yields 2, '*', -3. A '-' with no digits after it becomes
                        // delimiter code 1, as a leading '-' does.
                        int start1 = i;
                        int end1 = i;
                        for (int x = i + 1; (x < expression.length())
                                && (Character.isDigit(expression.charAt(x)) || (expression
                                        .charAt(x) == '.')); x++) {
                            end1 = x;
                        }
                        i = end1;
                        if (end1 == start1) {
                            result.addElement(factory.createDelimiter((byte) 1));
                            continue;
                        }
                        expr = factory.createConstant(Double
                                .parseDouble(expression
                                        .substring(start1, end1 + 1)));
                        result.addElement(expr);
                    } else {
                        expr = null;
                        // first is false only when nothing has been parsed yet; a leading '-'
                        // becomes delimiter code 1, otherwise operator code 1.
                        if (!first) {
                            expr = factory.createDelimiter((byte) 1);
                        } else {
                            expr = factory.createOperator((byte) 1);
                        }
                        result.addElement(expr);
                    }

                } else {
                    // handles variables/numbers
                    int start1 = i;
                    int end1 = i;
                    boolean bSkipOperator = false;
                    // Characters inside [...] are always kept in the token, including operators
                    // and ')'.
                    for (int x = i + 1; x < expression.length(); x++) {
                        if (expression.charAt(x) == '[') {
                            bSkipOperator = true;
                        }

                        if (expression.charAt(x) == ']') {
                            bSkipOperator = false;
                        }

                        if (bSkipOperator) {
                            end1++;
                        } else {
                            if ((expression.charAt(x) == '+')
                                    || (expression.charAt(x) == '*')
                                    || (expression.charAt(x) == '/')
                                    || (expression.charAt(x) == ')')) {
                                break;
                            }

                            // "x-1" splits into x, '-', 1. A '-' at the end or before an operator,
                            // '@', ':', '[' or ')' stays part of the token.
                            if (expression.charAt(x) == '-') {
                                // '-' followed by an operand ends the token;
                                // at the end or before an operator it is kept
                                int startIdx = -1;
                                for (startIdx = x + 1; ((startIdx < expression
                                        .length()) && Character
                                        .isWhitespace(expression
                                                .charAt(startIdx))); startIdx++) {
                                }

                                if (startIdx != expression.length()
                                        && expression.charAt(startIdx) != '+'
                                        && expression.charAt(startIdx) != '-'
                                        && expression.charAt(startIdx) != '*'
                                        && expression.charAt(startIdx) != '/'
                                        && expression.charAt(startIdx) != '@'
                                        && expression.charAt(startIdx) != ':'
                                        && expression.charAt(startIdx) != '['
                                        && expression.charAt(startIdx) != ')') {
                                    break;
                                }
                            }
                            end1++;
                        }
                    }

                    i = end1;
                    // A token that is only whitespace adds no node.
                    String token = expression.substring(start1, end1 + 1).trim();

                    if (token.length() > 0) {
                        // Only digits and dots count as a number; "1.2.3" passes this check, and
                        // parseDouble then throws and ends the parse.
                        boolean isNumber = true;
                        for (int idx = 0; idx < token.length(); idx++) {
                            if (!Character.isDigit(token.charAt(idx))
                                    && (token.charAt(idx) != '.')) {
                                isNumber = false;
                                break;
                            }
                        }

                        expr = null;
                        if (!isNumber) {
                            // Repeated names share one Variable, so "x*x" refers to the same
                            // object twice.
                            expr = factory.createVariable(variable(token));
                        } else {
                            expr = factory.createConstant(Double
                                    .parseDouble(token));
                        }
                        result.addElement(expr);
                    }
                }
            }

        } catch (Throwable t) {
            // malformed input: keep the nodes parsed so far
        }

        return result;
    }

    /**
     * Matches a binary function name starting from startIdx and directly
     * followed by an opening parenthesis.
     * 
     * @param expression The string to be matched.
     * @param startIdx The start index of expression to be matched.
     * @return String The binary function name if found, otherwise null if none found.
     */
    private String matchFunctionAt(String expression, int startIdx) {
        for (String functionName : NodeFactory.BINARY_FUNCTION_NAMES) {
            // The match is case-sensitive; parse() has already rewritten names to this spelling. A
            // name ending the text makes charAt throw, which buildTree's catch handles.
            if ((expression.startsWith(functionName, startIdx))
                    && (expression.charAt(startIdx + functionName.length()) == '(')) {
                return functionName;
            }
        }
        return null;
    }

    /**
     * Matches a unary function name starting from startIdx and directly
     * followed by an opening parenthesis.
     * 
     * @param expression The string to be matched.
     * @param startIdx The start index of expression to be matched.
     * @return String The unary function name if found, otherwise null if none found.
     */
    private String matchOperatorAt(String expression, int startIdx) {

        // check for unary functions
        for (String functionName : NodeFactory.UNARY_FUNCTION_NAMES) {
            if ((expression.startsWith(functionName, startIdx))
                    && (expression.charAt(startIdx + functionName.length()) == '(')) {
                return functionName;
            }
        }

        return null;
    }

    /**
     * Retrieves a variable with the specified name from the collection of
     * variables, and if not found, creates one and adds it to the collection.
     * 
     * @param name The name of the variable.
     *
     * @return Variable The variable with the specified name.
     */
    private Variable variable(String name) {
        // Added before the lookup, so every use is recorded, including repeats.
        variableNames.addElement(name);

        Variable var;
        for (int i = 0; i < variables.size(); i++) {
            var = (Variable) (variables.elementAt(i));
            if (var.getName().equals(name)) {
                return var;
            }
        }

        var = new Variable(name);
        variables.addElement(var);

        return var;
    }

    // returns the nodes of the last parsed equation
    public Vector execute() {
        // The parser's own vector is returned; the next parse() replaces it and release() clears
        // it.
        return tokens;
    }
}
