package CVS.G.filter.manager;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.G.f.c.expression.EvaluationException;
import CVS.G.f.c.expression.FilterBuilder;
import CVS.G.f.c.expression.FilterCondition;
import CVS.G.f.c.expression.Literal;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;
import CVS.G.f.c.expression.Variable;
import grammar.ExpressionGrammar;
import CVS.core.engine.filter.grammar.parser.FilterParser;
import CVS.core.engine.filter.grammar.parser.ParseResult;
import CVS.core.engine.filter.grammar.parser.ParseRequest;
import app.expr.model.ExpressionException;
import app.expr.model.TermChain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Manages the filter expression used by the add and edit filter actions.
 * A filter can be built from individual filter components or entered as
 * text in the filter expression grammar. Each component in the expression
 * represents a filter specified by the user.
 */
public class FilterManager extends LifecycleObject {

    /** root filter expression */
    private FilterBuilder filter;
    /**
     * Kept in insertion order, so a listener added twice is called twice; notifyListeners() skips
     * null entries.
     */
    private Vector<FilterApplyListener> listeners;
    /**
     * When non-null, getDisplayText() shows this instead of the filter text. It holds a shortcut
     * name, or "none" after the last component is removed.
     */
    private String expressionText;
    private FilterParser parser;
    private FilterShortcuts shortcuts;
    private String defaultVariable;
    private Operator defaultOperator;
    /** variable resolving context */
    private FilterManager2 context;
    /**
     * Passed to setNegated() on the filter before every match, so a change takes effect on the
     * next evaluation without rebuilding the filter.
     */
    private boolean filterEnabled = false;
    /**
     * Set only when direct input turns plain values into a filter. The name is the typed text and
     * the description is the built expression; getDisplayText() then shows the typed text.
     */
    private ColumnInfo rule;
    /**
     * Turned on by enableDirectInput() and never turned off here. It enables the plain-value and
     * comma-list handling in setFilter().
     */
    private boolean directInput = false;

    /**
     * Field initializers run before the constructor body, so this object already exists when the
     * context is built from it.
     */
    private ValueExtractor resolver = new NullVariableResolver(this);

    /**
     * Constructs a new filter manager.
     *
     */
    public FilterManager() {
        parser = ExpressionGrammar.engineEntity();
        shortcuts = new FilterShortcuts();
        listeners = new Vector<>();
        context = new FilterManager2(resolver);
        filter = null;
        expressionText = null;
        defaultVariable = null;
        // Operator used for literals typed against a string default variable. Every other value
        // type uses EQUALS instead.
        defaultOperator = Operator.STARTS_WITH;
    }

    /**
     * A second call returns at once. Listeners, filter and display state are cleared, but the
     * parser and shortcut map are kept. The superclass release runs last.
     */
    public void release() {

        // already released
        if (isReleased2()) {
            return;
        }

        // now release
        listeners.clear();
        context.reset();
        filter = null;
        expressionText = null;
        defaultVariable = null;
        super.release();
    }

    public ColumnInfo getRule() {
        return this.rule;
    }

    public void clearRule() {
        this.rule = null;
    }

    public void setFilterEnabled(boolean en) {
        filterEnabled = en;
    }

    // Applies explicit filter expression. A filter expression is a filter which is
    // manually entered by the user.
    private void applyExpression(String text, boolean applyNew) throws FilterException {
        // Every failure in here reaches the caller as the same localized comma-list message. That
        // includes the undefined-variable and unevaluable-input exceptions thrown below.
        try {
            ParseRequest req = new ParseRequest(text);
            Object o = parser.parse(req).getValue();
            if (o instanceof FilterBuilder) {
                if (applyNew)
                    setExpressionText(null);
                filter = (FilterBuilder) o;
                // A non-null result is a variable the expression uses but the context does not
                // define. The filter is cleared before throwing, so a rejected expression never
                // stays active.
                Variable violator = context.getFilters().findMissing(filter.getVariables());
                if (violator != null) {
                    filter = null;
                    throw new FilterException("Variable " + violator.toExpression() + " is not defined!");
                }
                notifyListeners();
            } else if (o instanceof Literal) {
                setExpressionText(null);
                if (context != null) {
                    // a plain literal becomes a filter on the default variable
                    Object value = ((Literal) o).getValue();
                    if (value != null) {
                        TermChain tc = new TermChain(context);
                        tc.setGroupOperator(Operator.PLUS);
                        tc.setName(defaultVariable);
                        tc.setValue(value.toString());
                        // String variables use the default operator (STARTS_WITH unless changed by
                        // setDefault()); any other type compares with EQUALS. For example, 42 on a
                        // numeric default variable becomes an EQUALS term.
                        if (context.getFilters().get(defaultVariable).getType().equals(ValueType.STRING))
                            tc.setOperator(defaultOperator);
                        else
                            tc.setOperator(Operator.EQUALS);
                        tc.setModifier(Operator.EOF);
                        tc.pushCurrentTerm();
                        // The generated text goes back through setFilter(), so shortcut and
                        // direct-input handling apply to it as well.
                        setFilter(tc.toString(), true);
                    }
                }
            } else {
                throw new FilterException(Messages.getMessage("OrderEntry", "input_cannot_be_evaluated_message"));
            }
        } catch (Exception e) {
            throw new FilterException(Messages.getMessage("OrderEntry", "use_comma_separated_contract_message"));
        }
    }

    /**
     * Applies a new filter by parsing the specified filter expression. This
     * filter replaced any existing filter expression! If the parsed filter
     * expression uses a variable which has not been defined within the
     * underlying variable set, a FilterException is thrown! If the specified
     * expression text cannot be parsed, a FilterException is thrown with a
     * message.
     *
     * @param text Filter expression text
     * @param applyNew
     * @throws FilterException
     */
    public void setFilter(String text, boolean applyNew) throws FilterException {
        // Null input leaves the current filter and display text untouched.
        if (text == null)
            return;
        // "none" in any case clears the display text and is then parsed as empty text.
        if (text.equals(""))
            setExpressionText(null);
        else if (text.equalsIgnoreCase("none")) {
            setExpressionText(null);
            text = "";
        }
        // Shortcuts are tried first. getValue() returns an empty string rather than null for an
        // unknown name, hence both checks.
        String st = shortcuts.getValue(text);
        if (st != null && !st.equals("")) {
            // The shortcut name becomes the display text. The recursive call passes applyNew
            // false, so the builder branch does not clear it again.
            setExpressionText(text);
            setFilter(st, false);
            // modify filter in filter text box
            notifyListeners();
        } else {
            try {
                // direct input: plain values and comma lists are filters on the default variable
                if (directInput) {
                    // Plain means no defined variable name appears and nothing filter-like follows
                    // the last comma. For example, "ab, cd" becomes two OR-joined terms with
                    // values AB and CD on the default variable.
                    if (isPlainValue(text)) {
                        String prps = buildCommaFilter(text);
                        rule = new ColumnInfo(text);
                        rule.setDescription(prps);
                        applyExpression(prps, true);
                        // the entered text is displayed as the rule name
                        return;
                    } else if (isCommaList(text) && !text.startsWith("+") && !hasQuotedComma(text)) {
                        String prps = buildPlusFilter(text);
                        applyExpression(prps, true);
                        return;
                    }
                }
                ParseRequest req = new ParseRequest(text);
                ParseResult result = parser.parse(req);
                // The parser signals unreadable text with a null result rather than an exception.
                if (result == null) {
                    // see if the text is a shortcut
                    st = shortcuts.getValue(text);
                    if (st != null && !st.equals("")) {
                        setExpressionText(text);
                        setFilter(st, false);
                        return;
                    }
                    // quote the text as a string value of the default variable
                    Variable defVar = context.getFilters().get(defaultVariable);
                    // Only a string default variable accepts free text. Quotes are blanked so the
                    // wrapping quotes stay balanced, e.g. a'b becomes 'a b'. Otherwise the text is
                    // rejected.
                    if (defVar != null && defVar.getType() == ValueType.STRING) {
                        text = text.replace('\'', ' ');
                        text = text.replace('"', ' ');
                        text = "'" + text + "'";
                        setFilter(text, true);
                        return;
                    }
                    // Caught by the handler below, which rethrows with this message.
                    throw new FilterException("Cannot recognize input string.");
                }
                Object o = result.getValue();
                if (o instanceof FilterBuilder) {
                    // False during shortcut expansion, so the shortcut name stays the display
                    // text.
                    if (applyNew)
                        setExpressionText(null);
                    filter = (FilterBuilder) o;
                    Variable violator = context.getFilters().findMissing(filter.getVariables());
                    if (violator != null) {
                        filter = null;
                        throw new FilterException("Variable " + violator.toExpression() + " is not defined!");
                    }
                    notifyListeners();
                    return;
                }
                if (!(o instanceof Literal))
                    throw new FilterException("Input cannot be evaluated!");
                setExpressionText(null);
                // Same literal handling as in applyExpression().
                if (context != null) {
                    // a plain literal becomes a filter on the default variable
                    Object value = ((Literal) o).getValue();
                    if (value != null) {
                        TermChain tc = new TermChain(context);
                        tc.setGroupOperator(Operator.PLUS);
                        tc.setName(defaultVariable);
                        tc.setValue(value.toString());
                        if (context.getFilters().get(defaultVariable).getType().equals(ValueType.STRING))
                            tc.setOperator(defaultOperator);
                        else
                            tc.setOperator(Operator.EQUALS);
                        tc.setModifier(Operator.EOF);
                        tc.pushCurrentTerm();
                        setFilter(tc.toString(), true);
                    }
                }
            } catch (Exception e1) {
                // see if the text is a shortcut
                st = shortcuts.getValue(text);
                if (st != null && !st.equals("")) {
                    setExpressionText(text);
                    setFilter(st, false);
                } else {
                    // let filter value validation happen
                    String msg = e1.getMessage();
                    // Only exceptions without a message reach this fallback, which retries the
                    // text as a =** condition on [Acc]. FilterExceptions raised in the try block,
                    // including those from recursive calls, are rethrown with their message.
                    if (msg == null) {
                        setFilter("[Acc] =** '" + text + "'", applyNew);
                    } else {
                        throw new FilterException(msg);
                    }
                }
            }
        }
    }

    /**
     * Builds one term per comma-separated token, trimmed and uppercased, all on the default
     * variable and joined with OR. Failures are reported rather than thrown.
     */
    private String buildCommaFilter(String text) {
        TermChain tc = new TermChain(context);
        try {
            // String.split drops trailing empty strings, so "ab,cd," yields two tokens, while
            // "ab,,cd" yields an empty middle token.
            String[] tokens = text.split(",");
            for (int i = 0; i < tokens.length; i++) {
                String tk = tokens[i].trim().toUpperCase();
                tc.setGroupOperator(Operator.PLUS);
                try {
                    tc.setName(defaultVariable);
                    tc.setValue(tk);
                } catch (ExpressionException ex) {
                    String advise = "failed to build filter [default variable] " + defaultVariable + " for [token] " + tk;
                    ErrorReporter.report(ex, getClass(), advise);
                }
                if (context.getFilters().get(defaultVariable).getType().equals(ValueType.STRING))
                    tc.setOperator(defaultOperator);
                else
                    tc.setOperator(Operator.EQUALS);
                tc.setModifier(Operator.OR);
                tc.pushCurrentTerm();
            }
        } catch (Throwable ex) {
            String advise = "Filters - create default filter for the comma separated values " + text;
            ErrorReporter.report(ex, getClass(), advise);
        }
        // Runs even after a failure, so the returned text holds whichever terms were pushed.
        tc.closeLastTerm();
        return tc.toString();
    }

    /**
     * Implements filter parsing with PLUS operator after a comma separated filter list.
     * Builds a filter for the last filter element and another filter for the comma separated list.
     * Then combines the two with the PLUS operator.
     * 
     * @param text Some or all text as entered into filter window.
     * @return String containing a valid filter expression.
     * @throws FilterException Let calling method handle this exception.
     */
    private String buildPlusFilter(String text) throws FilterException {
        // fix up the text
        text = text.trim();
        // see if text contains a plus after an initial comma spearated set of tokens
        String result = "";
        // Split on '+' only when a '+' after the first character is followed later by ')'.
        // Otherwise split on commas, honouring quotes. For example, "ab, cd + [V] = 1" splits into
        // "ab" and " cd + [V] = 1".
        int indexOfPlus = text.indexOf("+");
        int indexOfClosingBracket = text.indexOf(")");
        String delimeter;
        if (indexOfPlus > 0 && indexOfClosingBracket > indexOfPlus)
            delimeter = "\\+";
        else
            delimeter = ",";
        String[] tokens = splitTokens(text, delimeter);
        // get token after last comma, this includes any filter text after the last comma.
        String lastToken = tokens[tokens.length - 1];
        // check for an operator within last token
        String operator = findOperator(lastToken);
        // handle incorrect operation
        boolean opValid = operator.equals("OR") || operator.equals("AND");
        // AND or OR in the last token is rejected. Otherwise the token is cut at its operator: "cd
        // + [V] = 1" gives the plain value "cd" and "+ [V] = 1", and the result is the ab/cd
        // filter followed by " + ( [V] = 1 )".
        if (!opValid) {
            // if operator is within the last token, then separate the last token.
            int idxOfOperator = lastToken.indexOf(operator);
            // if index of operator is zero, then find index of variable name and take substring that way.
            if (idxOfOperator == 0) {
                // find the relevant variable name and operator
                if (lastToken.indexOf("([") > -1)
                    idxOfOperator = lastToken.indexOf("([");
                // With no operator, indexOf("") is 0, so the cut moves to the first "([" or, when
                // there is no '(', to the first '['. If neither exists, the whole token becomes
                // the second operand and the plain part is empty.
                if (lastToken.indexOf("[") > -1 && lastToken.indexOf("(") < 0)
                    idxOfOperator = lastToken.indexOf("[");
            }
            // split the last array element
            String firstPart = lastToken.substring(0, idxOfOperator);
            String lastPart = lastToken.substring(idxOfOperator);
            // keep only the part before the operator as the last element
            tokens[tokens.length - 1] = firstPart.trim();
            // build a filter for the remaining array elements
            String firstFilter = buildTokenFilter(tokens);
            // build a second filter for the part after above operator
            StringBuilder sb = new StringBuilder(firstFilter);
            // No operator found, so the two parts are joined with +.
            if (operator.equals(""))
                sb.append(" + ");
            else
                sb.append(" " + operator + " ");
            String secondVar = extractOperand(lastPart);
            sb.append("( " + secondVar + " )");
            result = sb.toString();
        } else
            throw new FilterException("Only \"+\" or \"-\" permitted after comma separated contracts");

        return result;
    }

    /**
     * Returns +, -, AND, OR or an empty string. An operator counts only if the token contains '['
     * and the operator's first occurrence comes before the first '['. AND and OR are
     * case-sensitive substrings.
     */
    private String findOperator(String token) {
        String operator = "";
        int idxPlus = -1;
        int idxMinus = -1;
        int idxAnd = -1;
        int idxOr = -1;
        idxPlus = token.indexOf("+");
        idxPlus = isBeforeBracket(idxPlus, token) ? idxPlus : -1;
        idxMinus = token.indexOf("-");
        idxMinus = isBeforeBracket(idxMinus, token) ? idxMinus : -1;
        idxAnd = token.indexOf("AND");
        idxAnd = isBeforeBracket(idxAnd, token) ? idxAnd : -1;
        idxOr = token.indexOf("OR");
        idxOr = isBeforeBracket(idxOr, token) ? idxOr : -1;
        // the last match in this order wins
        if (idxPlus > -1)
            operator = "+";
        if (idxMinus > -1)
            operator = "-";
        if (idxAnd > -1)
            operator = "AND";
        if (idxOr > -1)
            operator = "OR";
        return operator;
    }

    /**
     * With no '[' the bracket index is -1, so no operator qualifies. A -1 opIndex passes whenever
     * '[' exists, but then it stays -1.
     */
    private boolean isBeforeBracket(int opIndex, String token) {
        boolean isincorrect = false;
        isincorrect = opIndex < token.indexOf("[");
        return isincorrect;
    }

    /**
     * Returns the trimmed text after the first occurrence of the operator, or the token itself
     * when there is none; "+ [V] = 1" gives "[V] = 1".
     */
    private String extractOperand(String token) {
        String operator = findOperator(token);
        if (operator.equals(""))
            return token;
        // extract the variable after the operator
        int idxOfOperator = token.indexOf(operator);
        int varPos = idxOfOperator + operator.length();
        String var = token.substring(varPos).trim();
        return var;
    }

    /**
     * True only for text that contains a comma and that isPlainValue() rejects.
     */
    private boolean isCommaList(String text) {
        if (text.contains(",")) {
            // check that this text does not contain an actual comma. e.g. [CNT][TY]!!*(islamabad, pakistan)
            boolean actcomma = isPlainValue(text);
            return !actcomma;
        }
        return false;
    }

    /**
     * Method isPlainValue.
     * Determines if the input string contains a comma and if the value after the comma does not contain an open brace
     * then the comma is actually a delimeter. If the string contains a delimeter, then return true.
     *
     * @param text
     * @return boolean
     */
    public boolean isPlainValue(String text) {
        // check if text contains variable names, 
        boolean variableNameExists = containsVariableName(text);
        if (variableNameExists)
            return false; // return false, not a comma "plain value" since the text contains variable names (a non-plain-value text).
        // Only the part after the last comma is inspected: "ab, cd" is plain and "ab, cd + x" is
        // not. Without a comma, any text free of variable names is plain.
        if (text.contains(",")) {
            String[] commaParts = text.split(",");
            String afterLastComma = commaParts[commaParts.length - 1];
            if (afterLastComma.contains("[") || afterLastComma.contains("+") || afterLastComma.contains("-"))
                return false; // this is an actual comma
            return true;
        } else
            return !variableNameExists;
    }

    /**
     * Method containsVariableName.
     * @param text
     * @return boolean
     */
    private boolean containsVariableName(String text) {
        // Case-insensitive substring test against every context variable, so a short variable name
        // also matches inside a longer word.
        text = text.toLowerCase().trim();
        // get list of variables of select table
        Iterator vars = getContext().getFilters().iterator();
        while (vars.hasNext()) {
            Variable toCheck = (Variable) vars.next();
            String vName = toCheck.getName().toLowerCase().trim();
            if (text.contains(vName))
                return true;
        }
        return false;
    }

    /**
     * Same chain as buildCommaFilter(), except that tokens are not trimmed and only
     * ExpressionException is caught; anything else propagates.
     */
    private String buildTokenFilter(String[] tokens) {
        String result = "";
        TermChain tc = new TermChain(context);
        for (int i = 0; i < tokens.length; i++) {
            String tk = tokens[i].toUpperCase();
            tc.setGroupOperator(Operator.PLUS);
            try {
                tc.setName(defaultVariable);
                tc.setValue(tk);
            } catch (ExpressionException ex) {
                ErrorReporter.report(ex, getClass());
            }
            if (context.getFilters().get(defaultVariable).getType().equals(ValueType.STRING))
                tc.setOperator(defaultOperator);
            else
                tc.setOperator(Operator.EQUALS);
            tc.setModifier(Operator.OR);
            tc.pushCurrentTerm();
        }
        tc.closeLastTerm();
        result = tc.toString();
        return result;
    }

    /**
     * Parses and checks variables without installing the result, so the current filter and
     * listeners are untouched. A literal result yields null.
     */
    public FilterBuilder parseFilter(String text, boolean applyNew) throws FilterException {
        FilterBuilder builder = null;
        ParseRequest req = new ParseRequest(text);
        ParseResult result = parser.parse(req);
        if (result == null)
            throw new FilterException("Cannot recognize input string.");
        Object o = result.getValue();
        if (o instanceof FilterBuilder) {
            builder = (FilterBuilder) o;
            Variable violator = context.getFilters().findMissing(builder.getVariables());
            if (violator != null) {
                builder = null;
                throw new FilterException("Variable " + violator.toExpression() + " is not defined!");
            }
        } else
            builder = null;
        return builder;
    }

    /**
     * Matches this filter against the specified row object, but uses the
     * specified resolver instead of the internal value resolver. If the specified
     * resolver is null, the internal resolver is used just as in the matches()
     * method.
     *
     * @param object Internal row object to be matched
     * @param resolver
     * @return true, if this filter is matched against the row object.
     * @throws EvaluationException
     */
    public synchronized boolean matchesWithResolver(Object object, ValueExtractor resolver) throws EvaluationException {
        if (resolver == null)
            return matches(object);
        // no active filter always matches, thus returns true to make
        // anything visible to the users
        if (filter == null)
            return true;
        filter.setNegated(filterEnabled); // apply this info before evaluation
        Iterator vars = filter.variableIterator();
        while (vars.hasNext()) {
            Variable var = (Variable) vars.next();
            // Each filter variable is looked up again in the context by name, and that name is the
            // key passed to the extractor.
            var = context.getFilters().get(var.getName());
            String varName = var.getName();
            Object o = resolver.extract(object, varName);
            filter.setVariable(varName, o);
        }
        Object oResult = filter.evaluate();
        // A null evaluation result counts as a match.
        if (oResult == null)
            return true;
        return ((Boolean) oResult).booleanValue();
    }

    /**
     * Matches this filter against the specified row object. This method
     * returns true, if the specified object matches this filter expression.
     * <b>Warning:</b> The match operation modifies the variable arguments
     * within this filter expression.
     *
     * @param object Internal row object to be matched
     * @return true, if this filter is matched against the row object.
     * @throws EvaluationException
     */
    public synchronized boolean matches(Object object) throws EvaluationException {
        // Synchronized because each call writes one row's values into the shared filter's
        // variables and then evaluates. Interleaved calls could evaluate one row with another
        // row's values. With no extractor or no filter, every row matches.
        ValueExtractor resolver = context.getExtractor();
        if (resolver == null)
            return true;
        // no active filter always matches, thus returns true to make
        // anything visible to the users
        if (filter == null)
            return true;
        filter.setNegated(filterEnabled); // apply this info before evaluation
        Iterator vars = filter.variableIterator();
        while (vars.hasNext()) {
            Variable var = (Variable) vars.next();
            // use inner context to map the variable to a new variable object.
            var = context.getFilters().get(var.getName());
            String varName = var.getName();
            // we extract the variable value from the specified row data object
            Object o = resolver.extract(object, varName);
            filter.setVariable(varName, o);
        }
        // compute result now
        Object oResult = filter.evaluate();
        // A null evaluation result counts as a match.
        if (oResult == null)
            return true;
        else
            return ((Boolean) oResult).booleanValue();
    }

    /**
     * Loads a filter component from the specified text. After successful
     * parsing of the text, the passed component is added to the existing
     * filter. The current expression text display is reset. If the parse
     * fails, a FilterException is thrown.
     *
     * @param text Filter component string
     * @param applyNew
     * @throws FilterException
     *
     */
    public synchronized void loadComponent(String text, boolean applyNew) throws FilterException {
        try {
            ParseRequest req = new ParseRequest(text);
            // Uses the component grammar, not the full expression grammar. Any failure, including
            // a null parse result, is rethrown with its original message.
            ParseResult result = ExpressionGrammar.filterComponentWithSet().parse(req);
            if (result == null)
                throw new FilterException("Invalid component definition!");
            FilterCondition e = (FilterCondition) result.getValue();
            // intermediate filter setting
            if (filter == null)
                filter = new FilterBuilder();
            filter.append(e);
            filter.validate();
            // Clearing the display text makes getDisplayText() show the combined filter instead of
            // a shortcut name.
            expressionText = null;
            if (applyNew)
                notifyListeners();
        } catch (Exception e2) {
            throw new FilterException(e2.getMessage());
        }
    }

    /**
     * Adds a filter component from the specified string. See loadComponent()
     * for details.
     *
     * @param text Filter component string
     * @throws FilterException
     *
     */
    public synchronized void setComponent(String text) throws FilterException {
        loadComponent(text, true);
    }

    /**
     * Adds a filter component to the filter expression. This does not make any
     * modifications on the existing filter component!
     *
     * @param e
     */
    public void addComponent(FilterCondition e) {
        // intermediate filter addition
        if (filter == null)
            filter = new FilterBuilder();
        filter.append(e);
        filter.validate();
        expressionText = null;
        // Always notifies, unlike loadComponent() called with applyNew false.
        notifyListeners();
    }

    /**
     * Returns the text which is used for the display of the filter manager
     * to the graphical display elements.
     *
     * @return String
     */
    public String getDisplayText() {
        // Precedence: "none" without a filter, then the stored display text, then the typed text
        // of a direct-input rule, then the filter's own text.
        String retVal = null;
        if (filter == null) {
            retVal = "none";
        } else if (expressionText != null)
            retVal = expressionText;
        else {
            filter.validate();
            if (rule != null && directInput)
                retVal = rule.getName();
            else
                retVal = filter.toString();
        }
        return retVal;
    }

    /**
     * Returns a filter expression string out of the filter that can be used
     * for various purposes outside this manager.
     *
     * @return The filter expression string, or an empty string if there is
     * no filter.
     */
    public String getFilterString() {
        if (filter == null)
            return "";
        return filter.toString();
    }

    public void setExpressionText(String text) {
        expressionText = text;
    }

    /**
     * Adds a FilterApplyListener which is notified, if an existing filter is
     * reset, added or deleted. The listener is kept in a vector, thus the
     * same listener can be added multiple times.
     *
     * @param listener A new filter apply listener instance
     */
    public void addListener(FilterApplyListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a filter apply listener that has been added using the addListener()
     * method. This performs a lookup using equals().
     *
     * @param listener Existing filter apply listener instance
     */
    public void removeListener(FilterApplyListener listener) {
        listeners.remove(listener);
    }

    /**
     * Informs all listeners about a reset of the current filter expression.
     */
    public void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            // Null entries, which the Vector accepts through addListener(), are skipped.
            if (listeners.get(i) != null)
                (listeners.get(i)).onReset();
        }
    }

    /**
     * Returns a vector of the variable objects that are used within this
     * filter expression, or null if there is no filter.
     *
     * @return Filter variables
     */
    public Vector getVariables() {
        Vector retlst = null;
        if (filter == null)
            return null;
        // A fresh Vector on each call. The method returns null rather than an empty Vector when
        // there is no filter.
        retlst = new Vector<>();
        for (Iterator vars = filter.variableIterator(); vars.hasNext(); ) {
            Variable fvar = (Variable) vars.next();
            retlst.add(fvar);
        }
        return retlst;
    }

    /**
     * Returns an iterator over all components in the filter expression.
     * Returns null, if no filter expression exists in this manager.
     *
     * @return Filter condition iterator
     */
    public Iterator getComponentIterator() {
        if (filter != null)
            return filter.iterator();
        else
            return null;
    }

    /**
     * Finds all filter components in the root filter, which use the
     * specified variable and are free of AND conditions. Returns
     * null if no filter exists.
     *
     * @param varName Variable name
     * @return Filter conditions that use the specified variable name.
     */
    public Vector findActiveComponents(String varName) {
        Vector retlst = null;
        if (filter == null)
            return null;
        retlst = new Vector<>();
        for (Iterator vars = filter.iterator(); vars.hasNext(); ) {
            FilterCondition fvar = (FilterCondition) vars.next();
            if (fvar.hasVariable(varName) && fvar.isAndFree())
                retlst.add(fvar);
        }
        return retlst;
    }

    /**
     * Finds all filter components in the root filter, which use the
     * specified variable. Returns null if no filter exists.
     *
     * @param varName Variable name
     * @return Filter conditions that use the specified variable name.
     */
    public Vector findComponents(String varName) {
        Vector retlst = null;
        if (filter == null)
            return null;
        retlst = new Vector<>();
        for (Iterator vars = filter.iterator(); vars.hasNext(); ) {
            FilterCondition fvar = (FilterCondition) vars.next();
            if (fvar.hasVariable(varName))
                retlst.add(fvar);
        }
        return retlst;
    }

    /**
     * Like findComponents(), restricted to conditions with a single variable. Returns null when
     * there is no filter.
     */
    public Vector findSelectableComponents(String varName) {
        Vector retlst = null;
        if (filter == null)
            return null;
        retlst = new Vector<>();
        for (Iterator vars = filter.iterator(); vars.hasNext(); ) {
            FilterCondition fvar = (FilterCondition) vars.next();
            if (fvar.hasVariable(varName) && fvar.isSingleVariable())
                retlst.add(fvar);
        }
        return retlst;
    }

    /**
     * Finds the first filter component that uses the specified variable.
     * Returns null, if a component cannot be found, or if this filter
     * manager does not have a current filter.
     *
     * @param varName Variable name
     * @return First component that matches the specified variable
     */
    public FilterCondition findComponent(String varName) {
        if (filter == null)
            return null;
        for (Iterator vars = filter.iterator(); vars.hasNext(); ) {
            FilterCondition fvar = (FilterCondition) vars.next();
            if (fvar.hasVariable(varName))
                return fvar;
        }
        return null;
    }

    /**
     * Finds the first filter component that contains the specified variable
     * and returns its first literal value, or null if a component cannot be
     * found.
     *
     * @param varName Variable name
     * @return Value of the first literal of the matching component, else null.
     */
    public Object getComponentValue(String varName) {
        FilterCondition fCon = null;
        if (filter != null) {
            fCon = findComponent(varName);
            if (fCon != null)
                return fCon.getLiterals().firstElement();
        }
        return null;
    }

    /**
     * Finds the first filter component which is simple and uses the specified
     * variable. Returns null if a component cannot be found, or this manager
     * does not have a filter.
     *
     * @param varName Variable name
     * @return First simple component that matches the specified variable
     */
    public FilterCondition findSelectedComponent(String varName) {
        if (filter == null)
            return null;
        for (Iterator vars = filter.iterator(); vars.hasNext(); ) {
            FilterCondition fvar = (FilterCondition) vars.next();
            if (fvar.hasVariable(varName) && fvar.isSimple())
                return fvar;
        }
        return null;
    }

    /**
     * Returns the number of components within the root of the filter expression
     * that use the specified variable name.
     *
     * @param varName Variable name
     * @return Number of components that use the specified variable name
     */
    public int countComponents(String varName) {
        int counter = 0;
        if (filter == null)
            return 0;
        for (Iterator vars = filter.iterator(); vars.hasNext(); ) {
            FilterCondition fvar = (FilterCondition) vars.next();
            if (fvar.hasVariable(varName))
                counter++;
        }
        return counter;
    }

    /**
     * True while a parsed filter is installed.
     */
    public boolean isValid() {
        return filter != null;
    }

    /**
     * True when at least one component of the filter uses the variable.
     */
    public boolean containsAttribute(String varName) {
        return countComponents(varName) > 0;
    }

    public Iterator iterateComponents() {
        // Same result as getComponentIterator().
        if (filter != null)
            return filter.iterator();
        else
            return null;
    }

    /**
     * Returns the root expression of the current filter. This returns
     * null, if a current filter expression does not exist.
     *
     * @return Root expression
     */
    public FilterBuilder getFilterExpression() {
        return filter;
    }

    /**
     * Removes all active filter components that use the specified variable
     * and clears the rule. If there is no filter, only the rule is cleared.
     *
     * @param varName Variable name
     * @param notify
     */
    public void removeComponents(String varName, boolean notify) {
        // The rule is cleared even when no filter exists, so the display stops showing the
        // direct-input text.
        clearRule();
        if (filter != null) {
            // Matches are collected first and removed afterwards, so the filter is not changed
            // while it is being iterated. The list is non-null here because a filter exists.
            Vector lst = findActiveComponents(varName);
            for (int i = 0; i < lst.size(); i++)
                filter.remove((FilterCondition) lst.get(i));
            if (notify)
                notifyListeners();
        }
    }

    /**
     * Removes all selectable components that use the specified
     * variable.
     *
     * @param varName Variable name
     */
    public void removeSelectableComponents(String varName) {
        if (filter != null) {
            Vector lst = findSelectableComponents(varName);
            for (int i = 0; i < lst.size(); i++)
                filter.remove((FilterCondition) lst.get(i));
            notifyListeners();
        }
    }

    public void removeComponent(FilterCondition cond) {
        if (filter != null) {
            filter.remove(cond);
            // Removing the last component leaves an empty builder, so "none" is set explicitly as
            // the display text.
            if (countFilters() == 0)
                setExpressionText("none");
            notifyListeners();
        }
    }

    /**
     * Returns an instance of the current filter map. Manipulations on this map
     * are visible to the filter manager!
     *
     * @return Current filter shortcut map
     */
    public FilterShortcuts getShortcuts() {
        return shortcuts;
    }

    public void setShortcuts(FilterShortcuts shortcuts) {
        // Callers still holding the previous map from getShortcuts() no longer affect this
        // manager.
        this.shortcuts = shortcuts;
    }

    /**
     * Returns the internal variable resolution context.
     *
     * @return Variable resolution context instance
     */
    public FilterManager2 getContext() {
        return context;
    }

    public void setDefaultVariable(String var) {
        defaultVariable = var;
    }

    public void setDefault(String var, Operator op) {
        defaultVariable = var;
        // A null operator keeps the previous default operator; the variable is set even when it is
        // null.
        if (op != null)
            defaultOperator = op;
    }

    public boolean isDefaultVariable(String var) {
        if (defaultVariable == null || var == null)
            return false;
        else
            return defaultVariable.equalsIgnoreCase(var);
    }

    public ValueExtractor getResolver() {
        return context.getExtractor();
    }

    public void setResolver(ValueExtractor resolver) {
        // Changes only the context's extractor; the NullVariableResolver field keeps its initial
        // object.
        context.setExtractor(resolver);
    }

    public int countFilters() {
        if (filter == null)
            return 0;
        return filter.size();
    }

    public void enableDirectInput() {
        directInput = true;
    }

    public boolean isDirectInput() {
        return directInput;
    }

    private boolean hasQuotedComma(String filterText) {
        int idxOfQuote = filterText.indexOf('\'');
        int idxOfComma = filterText.indexOf(',');
        // True when a comma appears anywhere after the first single quote: "'a,b'" is true and
        // "a,'b'" is false.
        if (idxOfQuote != -1 && idxOfComma > idxOfQuote)
            return true;
        return false;
    }

    private String[] splitTokens(String text, String delim) throws FilterException {
        String[] tokens = null;
        try {
            // Any delimiter other than a comma is a regular expression passed to String.split().
            if (!delim.equals(",")) // if we have any other delim just handle like a normal split operation
                return text.split(delim);
            int csvQuote = text.indexOf('\'');
            if (csvQuote == -1) {
                // no quote so no possibility of a quoting around a comma
                return text.split(delim);
            } else {
                // Quote tracking runs only when a comma follows the first quote. Quotes stay
                // inside the tokens.
                int csvComma = text.indexOf(',', csvQuote);
                if (csvComma == -1) {
                    // no comma in quote so no possibility of a quoting around a comma
                    return text.split(delim);
                }
            }
            // possibility of a quoted comma so handle
            ArrayList<String> alist = new ArrayList<>();
            int prevComma = 0;
            boolean escChr = false;
            for (int i = 0; i < text.length(); i++) {
                // Each single quote toggles the quoted state, and commas inside quotes are kept.
                // "ab,'c,d',ef" gives ab, 'c,d' and ef.
                if (text.charAt(i) == '\'') {
                    escChr = !escChr;
                }
                // The last character always closes the final token, taking everything from after
                // the previous comma to the end.
                if (i == text.length() - 1) { // if it is the last token append to end of string
                    alist.add(text.substring(prevComma));
                } else if (text.charAt(i) == ',' && !escChr) { // escaping any comma between the string delimeter char
                    alist.add(text.substring(prevComma, i));
                    prevComma = i + 1;
                }
            }
            tokens = alist.toArray(new String[alist.size()]);
        } catch (Throwable e) {
            // Any failure while splitting surfaces as this FilterException.
            throw new FilterException("The mixed comma filter cannot be evaluated.");
        }
        return tokens;
    }
}
