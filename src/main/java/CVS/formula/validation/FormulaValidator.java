/*
 * Checks the formula text of user-defined functions and of indicators one statement at a time,
 * reports problems as Diagnostic objects, and attaches to each function or indicator a new
 * IndicatorOptions built from the result. For each statement, the analyze methods find the "= "
 * marker and validate the name, index and bracketed parameters on its left. They pass the right
 * side to parseExpression, which returns the names it references plus any warnings, while
 * findClosingIndex and splitParams do the bracket matching and parameter splitting throughout. The
 * collected CheckEntry list then goes through cycle detection with hasCycle and findCyclePath. If
 * no syntax or name error was found, it also goes through every Checker registered in the
 * constructor. All diagnostics from one call are merged, sorted with IssueComparator and returned
 * as a view.
 */
package CVS.formula.validation;

import static CVS.chart.latex.FormulaParser.isNotIn;

import java.util.Iterator;

import CVS.ComponentsV2.listener.ProgressListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorRegistry;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;
import CVS.indicator.builder.ValidationErrorType;
import CVS.indicator.formula.BarBasis;
import CVS.indicator.formula.PeriodKey;
import CVS.indicator.formula.Timeframe;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

/**
 * Its only field is the check list; every list, flag and period used during analysis is local to
 * one analyze call and to one function or indicator within it.
 */
public class FormulaValidator {

    /**
     * Checker objects run in insertion order after the syntax pass. Each parse result is appended
     * to the diagnostics of the function or indicator being analyzed, and the whole list is
     * skipped for one that had a syntax or name error.
     */
    private ObjectList checks;

    /**
     * Builds the eleven checks once per validator. The unqualified FormulaParser here names a
     * class in this package, because the static import at the top brings in only the isNotIn
     * method.
     */
    public FormulaValidator() {
        checks = new ObjectList();
        checks.add(new UndefinedUsageValidator());
        checks.add(new IndicatorValidator());
        checks.add(new SignalValidator());
        checks.add(new RecursiveFunctionChecker());
        checks.add(new DuplicateSignatureValidator());
        checks.add(new AssignmentChecker());
        checks.add(new FormulaValidator2());
        checks.add(new FormulaParser());
        checks.add(new LatexChecker());
        checks.add(new ComponentChecker());
        checks.add(new TimeframeSuffixValidator());
    }

    /**
     * Analyzes each given function in turn and returns the diagnostics of all of them in one
     * sorted view. Each function goes through these phases in order: statement syntax and
     * left-side names, cycle detection over the collected statements, the registered checks, and
     * finally the settings object whose flags, inputs and correctness state are attached to the
     * function. Diagnostics for one function stay in functionIssues until the end, and any ERROR
     * among them marks that function as incorrect.
     */
    public ObjectListView analyzeFunctions(ObjectListView functions, ProgressListener monitor) {
            // All settings are cleared before any function is analyzed. Each function gets its new
            // settings only at the end of its own pass, so during the loop the functions not yet
            // reached hold null.
            for (IndicatorFormula function : (Iterable<IndicatorFormula>) functions) {
                function.setSettings(null);
            }
            // formula=expression
            // expression=function(params)|{expression}_{expression}|variable|variable[expression1, expression2]#
            // f[x](params)={expression}_{expression} or {expression}_{expression}=f[x](params)
            // parameter={expression}_{expression}

            ObjectList issues = new ObjectList();
            // analyze every function
            for (IndicatorFormula function : (Iterable<IndicatorFormula>) functions) {

                // Diagnostics for this function only; they are copied into issues at the end, so
                // correctness can be decided per function.
                ObjectList functionIssues = new ObjectList();

                // analyze every line (statement)
                String[] lines = function.getFormulaText().split("\n");
                // first phase
                // check statements format and parse it to variable and expression
                // will parse on next phase
                boolean isSyntaxCorrect = true;
                // Both flags persist across all lines of one function. After the first syntax
                // error, later lines get only the marker checks and are neither parsed nor
                // recorded. Either flag keeps the registered checks from running and suppresses
                // the not-defined error at the end.
                boolean isNameIncorrect = false;
                // Distinct PeriodKey values taken from name@period references; each becomes an
                // input of the settings.
                ObjectList periods = new ObjectList();
                // One CheckEntry per recorded statement, in line order; the cycle search walks
                // this list and every registered check receives it.
                ObjectList elements = new ObjectList();
                // Receives the Command of every recorded statement, in the same order as elements.
                ObjectList commands = new ObjectList();
                // a is the zero-based index into lines, and every diagnostic uses a+1, so line
                // numbers are one-based. Blank lines and % lines are skipped but still count
                // toward the numbering.
                for (int a=0; a<lines.length; a++) {
                    // zero phase: check statements syntax
                    // equal sign is terminal of left part (command) and right part (expression about command)
                    // command = expression || {command}_{argument}
                    String line = lines[a];
                    // ignore lines starting with %
                    if (line.startsWith("%") || line.trim().length() == 0)
                        continue;
                    // Names of the left-side parameters that pass the checks below.
                    // parseExpression leaves these names out of the references, so a parameter
                    // used on the right side is not treated as an element.
                    ObjectList parameters = new ObjectList();
                    // remove top brackets
                    line = line.substring(2, line.length() - 2).replace("\\_ ", "_");
                    // Each kept line must be at least four characters long, because two characters
                    // are cut from each end just above; in the same step a backslash-underscore
                    // followed by a space becomes a plain underscore. The marker is '=' followed
                    // by a space, so "x =y" has no marker in the plain form. The brace and bracket
                    // forms below locate a bare '=' themselves.
                    String equals = "= ";
                    int eqIndex = -1;

                    // determine equal for {command}_{argument} = expression or command = expression
                    // or command[] = expression or command[]_{argument} = expression
                    eqIndex = line.indexOf(equals);
                    // Left side in brace form {name}_{index}. Trace for "{x}_{1} = y": the first
                    // group closes at 2, so endBIndex1 is 3 and parentElement is "x". The next
                    // group spans 4 to 6, so endBIndex2 is 7 and prefix is "1".
                    if (line.startsWith("{")) {
                        int lBIndex1 = 0;
                        int endBIndex1 = findClosingIndex("{", line, "}", lBIndex1);
                        // findClosingIndex returns the position after the closing brace, hence the
                        // -1 to drop the brace itself.
                        String parentElement = line.substring(lBIndex1 + 1, endBIndex1 - 1);
                        int beginBIndex2 = endBIndex1;
                        // The second group is the next '{' at or after the end of the first group,
                        // wherever it occurs on the line. When there is none, prefix stays empty
                        // and eqIndex ends as -1 below.
                        int endBIndex2 = findClosingIndex("{", line, "}", beginBIndex2);
                        // Skips the two characters after the first group, which are expected to be
                        // "_{".
                        String prefix = endBIndex2 < 0 ? "" : line.substring(endBIndex1 + "_{".length(), endBIndex2 - 1);
                        int position = parentElement.indexOf(equals);
                        // An assignment marker inside the name braces is a syntax error. The line
                        // is still scanned for its own marker, but from here on nothing more is
                        // parsed for this function.
                        if (position >= 0) {
                            // syntax error
                            isSyntaxCorrect = false;
                            IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                            functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_assert_marker_part_of_func_var_param")));
                        }
                        // Same rule for the text inside the index braces, with its own message.
                        position = prefix.indexOf(equals);
                        if (position >= 0) {
                            // syntax error
                            isSyntaxCorrect = false;
                            IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                            functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_assert_marker_part_of_index")));
                        }
                        int position2 = -1;
                        // Only spaces may separate the index group from '='. In the trace,
                        // position 7 is a space and position 8 is '=', so eqIndex becomes 8. Any
                        // other character, or reaching the end of the line, sets eqIndex to -1.
                        // Unlike the plain form, a bare '=' with no following space is accepted
                        // here.
                        if (endBIndex2 >= 0 && endBIndex2 < line.length()) {
                            for (position2 = endBIndex2; position2 < line.length(); position2++) {
                                if (line.charAt(position2) != ' ')
                                    break;
                            }
                            if (position2 < line.length())
                                if (line.charAt(position2) == '=')
                                    eqIndex = position2;
                                else
                                    eqIndex = -1;
                            else
                                eqIndex = -1;
                        } else
                            eqIndex = -1;
                    } else {
                        int lBIndex = -1;
                        int endBIndex = -1;
                        lBIndex = line.indexOf("[");
                        // A '[' after the first character and before the first "= " means the left
                        // side has brackets, or that the marker found sits inside them. A '[' that
                        // appears only on the right side leaves eqIndex unchanged.
                        if (lBIndex > 0) {
                            // for formulas command0 = command1[expression1, expression2]_{expression3]
                            // or command = command1[expression1, expression2]_{expression3]
                            if (eqIndex > lBIndex) {
                                // endBIndex is the position after the matching ']'. Trace for
                                // "f[a, b] = a+b": '[' is at 1 and ']' at 6, so endBIndex is 7,
                                // and the marker at 8 lies after it.
                                endBIndex = findClosingIndex("[", line, "]", lBIndex);
                                // The first "= " lies inside the brackets, as in "f[a= b] = c",
                                // where it is at 3 and endBIndex is 7. This is reported, and the
                                // '=' after ']' (at 8 in that example) is then located anyway.
                                if (eqIndex < endBIndex - 1) {
                                    isSyntaxCorrect = false;
                                    IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                                    functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_assert_marker_part_of_func_var_param")));

                                    // suffix starts right after ']'. The loop counts its leading
                                    // spaces, and adding endBIndex turns that count back into a
                                    // position on the line.
                                    String suffix = line.substring(endBIndex);
                                    int position2 = 0;
                                    for (position2 = 0; position2 < suffix.length(); position2++) {
                                        if (suffix.charAt(position2) != ' ')
                                            break;
                                    }
                                    position2 += endBIndex;
                                    if (line.charAt(position2) == '=')
                                        eqIndex = position2;
                                    else
                                        eqIndex = -1;
                                }
                                else {
                                    int position2 = 0;
                                    // Marker after the brackets: only spaces may come between ']'
                                    // and '='. For "f[a, b] = a+b" the scan stops at 8, which
                                    // holds '=', so eqIndex stays 8. For "f[a]_{1} = b" the scan
                                    // stops on '_', so the line is reported as having no marker.
                                    for (position2 = endBIndex; position2 < line.length(); position2++) {
                                        if (line.charAt(position2) != ' ')
                                            break;
                                    }
                                    if (position2 < line.length())
                                        if (line.charAt(position2) == '=')
                                            eqIndex = position2;
                                        else
                                            eqIndex = -1;
                                    else
                                        eqIndex = -1;
                                }
                            }
                        }
                        // A \sum_ or \prod_ that starts somewhere other than position 0 and before
                        // the first marker rules that marker out. An example is a line whose first
                        // "= " is the one inside "\sum_{i= 1}". The line then counts as having no
                        // marker. The brace form above does not make this check.
                        int lSumIndex = line.indexOf("\\sum_");
                        int lMulIndex = line.indexOf("\\prod_");
                        if ((lSumIndex > 0 && eqIndex > lSumIndex) || (lMulIndex > 0 && eqIndex > lMulIndex))
                            eqIndex = -1;
                    }
                    // Reported once per line. isSyntaxCorrect goes false, so neither this line nor
                    // any later line of the function is parsed.
                    if (eqIndex < 0) {
                        isSyntaxCorrect = false;
                        IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                        functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_assert_marker_missing")));
                    }
                    // Parsing happens only while no syntax error has been seen in this function,
                    // so an earlier bad line also stops this one.
                    if (eqIndex >= 0 && isSyntaxCorrect) {
                        // get command (left) and expression (right) of assignment
                        String command = line.substring(0, eqIndex);
                        // The marker is taken as two characters wide in every form. In the brace
                        // trace eqIndex is 8, so the expression starts at 10 and is "y".
                        String expression = line.substring(eqIndex + equals.length());
                        // A left side made only of spaces goes to the error at the end of this
                        // block and records nothing.
                        if (command.trim().length() != 0) {
                            // check syntax of element (command) name
                            // element name contains letters (varname[index]), digits and _ signs

                            // is current function
                            String functionName = "";
                            // index
                            String index = null;
                            // Set when a specific missing-name error has already been added, so
                            // the generic empty-name error below is not added as well.
                            boolean isAlertShown = false;
                            // extract function name and index from commands of following type:
                            // {command0}_{command1} OR {command0} OR command0 OR command0[command1] OR {command0}_{command1}^{command2}
                            if (command.startsWith("{")) {
                                // get tagets for {command0}_{command1} or only {command0}
                                int functionNameEndBracketPosition1 = 0;
                                {
                                    // Position after the closing brace of the name group. The
                                    // character found there picks the form: '_' for an index, '^'
                                    // for a power, and anything else leaves functionName empty,
                                    // which leads to the generic error below.
                                    functionNameEndBracketPosition1 = findClosingIndex("{", command, "}", 0);
                                    char sign = command.charAt(functionNameEndBracketPosition1);
                                    // try to find another {command}_{command}
                                    if (sign == '_') {
                                        // may be someone defined variable?
                                        String stub = command.substring(0, functionNameEndBracketPosition1);
                                        // stub runs from '{' through '}', so a length above 2
                                        // means something stands between the braces: "{x}" passes,
                                        // while "{}" gets the missing-variable error.
                                        if (stub.length() > 2) {
                                            // Name between the braces, trimmed. "{ }_{1}" passes
                                            // the stub test but yields an empty name and the error
                                            // below.
                                            functionName = command.substring(1, functionNameEndBracketPosition1 - 1).trim();

                                            if (functionName.length() <= 0) {
                                                // error: variable name wasn't chosen
                                                IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                                                functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_miss_index_variable")));
                                                isAlertShown = true;
                                            }
                                            // get and test index
                                            int indexEndBracketPosition1 = findClosingIndex("{", line, "}", functionNameEndBracketPosition1);

                                            // indexStr is the index group with its braces, "{1}"
                                            // in the trace. A length above 2 means the braces are
                                            // not empty, and index becomes the trimmed inner text
                                            // "1".
                                            String indexStr = command.substring(functionNameEndBracketPosition1 + 1, indexEndBracketPosition1);
                                            if (indexStr.length() > 2) {
                                                index = command.substring(functionNameEndBracketPosition1 + 2, indexEndBracketPosition1 - 1).trim();
                                                // A blank index such as "{ }" is reported. Unlike a
                                                // missing name, it sets neither isAlertShown nor
                                                // isNameIncorrect, so the statement is still
                                                // recorded.
                                                if (index.length() <= 0) {
                                                    IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                                                    functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_miss_index")));
                                                }
                                            }
                                            else {
                                                // error: index wasn't chosen (empty)
                                                IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                                                // An empty index group "{}" leaves index null, so
                                                // the digit check further down is skipped for this
                                                // statement.
                                                functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_miss_index")));
                                            }
                                        }
                                        else {
                                            // error: variable name wasn't chosen
                                            IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                                            functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_miss_index_variable")));
                                            isAlertShown = true;
                                        }
                                    }
                                    // A power form such as "{x}^{2}" is not a definition. The name
                                    // is cleared, and because isAlertShown is still false, the
                                    // generic error below is reported.
                                    if (sign == '^') {
                                        functionName = "";
                                    }
                                }
                            }
                            else
                                functionName = command;

                            // Also covers the plain form, where command still carries the spaces
                            // before the marker: "x " becomes "x".
                            functionName = functionName.trim();

                            if (functionName.length() <= 0 && !isAlertShown) {
                                // error: nothing or only spaces are chosen
                                IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                                functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_define_items_not_expressions_before_assert_marker")));
                            }
                            // check if name starts from letter and contains only letters, digits and _ signs
                            int bracketPosition = functionName.indexOf("[");
                            // isFunction only selects the function or variable wording of the
                            // messages. It is true when a '[' follows at least one character of
                            // the name.
                            boolean isFunction = false;
                            if (bracketPosition > 0)
                                isFunction = true;
                            // Once '[' is reached, the rest of the name is not checked here; the
                            // bracketed parameters get their own checks further down.
                            boolean isWritingParam = false;
                            // Declared outside the loop so that, afterwards, position equals the
                            // name length only when no break happened. That test decides below
                            // whether the statement is recorded. An empty name leaves position at
                            // 0, which equals its length.
                            int position;
                            for (position = 0; position < functionName.length(); position ++) {
                                char checkedSymbol = functionName.charAt(position);
                                // The first character must be a letter, so "1x" and "_x" are
                                // rejected before any other check, and the break leaves position
                                // at 0.
                                if (position == 0)
                                    if (!Character.isLetter(checkedSymbol)) {
                                        isNameIncorrect = true;
                                        // error: name begins from digit, _ or other symbol
                                        IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                                        if (isFunction)
                                            functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_defined_items_not_start_from_letters")));
                                        else
                                            functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_defined_items_not_start_from_letters")));
                                        break;
                                    }
                                if (checkedSymbol == '[')
                                    isWritingParam = true;
                                // Only letters, digits and '_' may appear before '['. "my-var"
                                // stops at '-' with the variable message, and "f-g[a]" stops there
                                // with the function message.
                                if (!Character.isLetterOrDigit(checkedSymbol) && checkedSymbol != '_' && !isWritingParam)
                                {
                                    isNameIncorrect = true;
                                    // error: name contain unpermissible symbols
                                    IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                                    if (isFunction)
                                        functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_func_name_contain_forbidden_symbols")));
                                    else
                                        functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_var_name_contain_forbidden_symbols")));
                                    break;
                                }
                            }
                            // check if index contains only digits
                            if (index != null) {
                                // The index must be all digits or the word INDEX in any case: "12"
                                // and "index" pass, "i" and "1a" fail. An empty index passes here,
                                // having been reported above.
                                boolean isIndexCorrect = true;
                                if (!index.equalsIgnoreCase("INDEX"))
                                    for (int digitPosition = 0; digitPosition < index.length(); digitPosition++) {
                                        if (!Character.isDigit(index.charAt(digitPosition))) {
                                            isIndexCorrect = false;
                                            break;
                                        }
                                    }
                                else
                                    isIndexCorrect = true;
                                if (!isIndexCorrect) {
                                    isNameIncorrect = true;
                                    // error: function or variable index cannot have only string or constant values
                                    IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                                    if (isFunction)
                                        functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_defined_func_index_can_be_only_string_or_constant")));
                                    else
                                        functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_defined_var_index_can_be_only_string_or_constant")));
                                    // The nearest enclosing loop is the one over lines, so this
                                    // break ends parsing of the whole function at this line.
                                    // isNameIncorrect also keeps the registered checks from
                                    // running.
                                    break;
                                }
                            }
                            // the name is valid only if the check reached the end of the name
                            if (position == functionName.length()) {
                                // no error, write function name to commands list
                                String nameOnly = "";
                                String paramString = "";
                                // Stays 0 for a name without brackets. Otherwise it becomes the
                                // number of pieces splitParams returns, empty pieces included.
                                int parametersCount = 0;
                                // extract function name
                                if (bracketPosition > 0)
                                    // find first (from begin) [
                                    nameOnly = functionName.substring(0, bracketPosition);
                                else
                                    nameOnly = functionName;
                                // extract function parameters
                                if (bracketPosition > 0)
                                    paramString = functionName.substring(bracketPosition, findClosingIndex("[", functionName, "]", bracketPosition));
                                // check function or variable parameters
                                if (paramString.length() > 0) {
                                    // paramString keeps both brackets, "[a, b]" for "f[a, b]",
                                    // which is the form splitParams expects. These flags limit
                                    // each kind of parameter error to one report per statement.
                                    boolean isWasEmpty = false;
                                    boolean isStartLetterError = false;
                                    boolean isSymbolsError = false;
                                    // The empty-bodied loop only advances the counter, leaving
                                    // parametersCount equal to the number of pieces splitParams
                                    // returns. For example, "[a,,b]" gives 3.
                                    for (parametersCount = 0; parametersCount < splitParams(paramString).size(); parametersCount++);
                                    ObjectList rParams = splitParams(paramString);
                                    // check count of parameters
                                    for (int i=0; i<rParams.size(); i++) {
                                        String param = (String)rParams.get(i);
                                        boolean isProperParam = true;
                                        param = param.trim();

                                        // The first empty parameter is reported with the element's
                                        // name. For "f[]", splitParams returns one empty piece, so
                                        // this error fires.
                                        if (param.length() == 0 && !isWasEmpty)
                                        {
                                            IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                                            functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.missingFunctionParamMessage(nameOnly)));
                                            isWasEmpty = true;
                                        }
                                        else {
                                            // check begin letter
                                            if (!Character.isLetter(param.charAt(0)) && !isStartLetterError) {
                                               IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                                               functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_defined_param_not_start_from_letter")));
                                                isStartLetterError = true;
                                                isProperParam = false;
                                            }
                                            // check symbols
                                            for (int j=1; j<param.length(); j++) {
                                                char symbol = param.charAt(j);
                                                if (!Character.isLetterOrDigit(symbol) && symbol != '_' && !isSymbolsError) {
                                                    IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                                                    functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_param_contain_forbidden_symbols")));
                                                    isSymbolsError = true;
                                                    isProperParam = false;
                                                    break;
                                                }
                                            }
                                            // if parameter is corrrect - write to parameters list
                                            if (isProperParam)
                                                parameters.add(param);
                                        }
                                    };
                                }
                                // create command of type valid on this stage syntax and write it to commands list
                                Command com = new Command(nameOnly, parametersCount, index);
                                // check if expression part is not empty - error if is empty
                                if (expression.trim().length() == 0) {
                                    // error: expression part is empty
                                    IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                                    // isFunction picks the function or variable wording for an
                                    // empty right side. The statement is still parsed and
                                    // recorded.
                                    if (isFunction)
                                        functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.noAssertedFuncValueMessage(com.getName())));
                                    else
                                        functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.noAssertedVarValueMessage(com.getName())));
                                }

                                ObjectList formulas = new ObjectList();
                                ObjectList signals = new ObjectList();
                                // Returns the referenced names first and the warnings second. The
                                // null indicator makes parseExpression attribute its warnings to
                                // this function. functionName is passed as nameOfParent, and
                                // parseExpression uses it to drop the bare name inside an indexed
                                // reference {name}_{...} when that name equals this statement's
                                // own.
                                OperandPair pair = parseExpression(expression, null, function, a + 1, parameters, functionName);
                                formulas = pair.getFirst();
                                signals = pair.getSecond();

                                // One Element2 per reference, in the order parseExpression found
                                // them.
                                ObjectList locations = new ObjectList();
                                // Limits the self-call error to one report per statement.
                                boolean isTheSameDeclarationThroughWarn = false;
                                for (int s=0; s<formulas.size(); s++) {
                                    String fe = (String)formulas.get(s);
                                    String elementName = null;
                                    String firstPart = null;
                                    int functionParametersCount = 0;
                                    String functionParametersStr = "";
                                    String indexStr = null;

                                    // Indexed reference: firstPart is the text between '{' and
                                    // "}_{", and indexStr is the trimmed text inside the last
                                    // braces. For "{v}_{1}", "}_{" is found at 2, so firstPart is
                                    // "v" and indexStr is "1".
                                    if (fe.startsWith("{")) {
                                        // for {command0}_{command1} get word before _ as var name and get index
                                        int closeBracketPosition = fe.indexOf("}_{");
                                        firstPart = fe.substring(1, closeBracketPosition);
                                        indexStr = fe.substring(closeBracketPosition + "}_{".length(), fe.length()-1).trim();
                                    }
                                    else {
                                        firstPart = fe;
                                    }

                                    int lBPos = firstPart.indexOf("[");
                                    // A '[' after at least one character splits the reference into
                                    // a name and its bracket text: "g[a, b]" gives "g" and "[a,
                                    // b]". Such references skip the period check below.
                                    if (lBPos > 0) { // is varNameWithFuncParameters or index contains array elements
                                        // get variablename and function parameters
                                        elementName = firstPart.substring(0, lBPos).trim();
                                        functionParametersStr = firstPart.substring(lBPos, firstPart.length());
                                    }
                                    else {
                                        elementName = firstPart.trim();
                                        // check for periods
                                        int atPos = elementName.indexOf("@");
                                        // A name@period reference. The digits right after '@' give
                                        // the count, which defaults to 1 when there are none, and
                                        // the rest is compared, ignoring case, with the Timeframe
                                        // names. With "2" followed by the HOURS name, the key is
                                        // MINUTE with 120. A suffix that matches no name adds no
                                        // period. elementName keeps the whole text, suffix
                                        // included. A digit run beyond the int range makes
                                        // parseInt throw NumberFormatException.
                                        if (atPos > -1) {
                                            // get period for element
                                            String period = elementName.substring(atPos + 1);
                                            int periodValue = 1;

                                            String periodSuffix = period;
                                            int caret = 0;
                                            boolean digital = true;
                                            while (digital && caret < period.length()) {
                                                if (Character.isDigit(period.charAt(caret)))
                                                    caret ++;
                                                else
                                                    digital = false;
                                            }
                                            if (caret > 0) {
                                                periodValue = Integer.parseInt(period.substring(0, caret));
                                                periodSuffix = period.substring(caret);
                                            }
                                            else
                                                periodSuffix = period;
                                            BarBasis pType = null;
                                            if (periodSuffix.equalsIgnoreCase(Timeframe.TICK.toString()) || periodSuffix.equalsIgnoreCase(Timeframe.TICKS.toString()))
                                                pType = BarBasis.TICK;
                                            else if (periodSuffix.equalsIgnoreCase(Timeframe.MINUTE.toString()) || periodSuffix.equalsIgnoreCase(Timeframe.MINUTES.toString()))
                                                pType = BarBasis.MINUTE;
                                            else if (periodSuffix.equalsIgnoreCase(Timeframe.HOUR.toString()) || periodSuffix.equalsIgnoreCase(Timeframe.HOURS.toString())) {
                                                // Hours are stored as minutes: the count is
                                                // multiplied by 60, so a count of 3 becomes MINUTE
                                                // with 180.
                                                pType = BarBasis.MINUTE;
                                                periodValue *= 60;
                                            }
                                            else if (periodSuffix.equalsIgnoreCase(Timeframe.DAY.toString()))
                                                pType = BarBasis.DAY;
                                            else if (periodSuffix.equalsIgnoreCase(Timeframe.WEEK.toString()))
                                                pType = BarBasis.WEEK;
                                            else if (periodSuffix.equalsIgnoreCase(Timeframe.MONTH.toString()))
                                                pType = BarBasis.MONTH;
                                            else if (periodSuffix.equalsIgnoreCase(Timeframe.QUARTER.toString()))
                                                pType = BarBasis.QUARTER;
                                            else if (periodSuffix.equalsIgnoreCase(Timeframe.YEAR.toString()))
                                                pType = BarBasis.YEAR;
                                            if (pType != null) {
                                                PeriodKey period1 = new PeriodKey(pType, periodValue);
                                                // Keeps periods free of equal keys, so a period used
                                                // in several references becomes one input.
                                                if (periods.indexOfEqual(period1) < 0)
                                                    periods.add(period1);
                                            }
                                        }
                                    }
                                    String signature = elementName;
                                    // functionParametersCount is the number of pieces in the
                                    // bracket text, 2 for "[a, b]"; references without brackets
                                    // keep 0.
                                    if (functionParametersStr.length() > 0)
                                        functionParametersCount = splitParams(functionParametersStr).size();
                                    // check if command calls current function (it's incorrect action)
                                    if (!isTheSameDeclarationThroughWarn && nameOnly.equalsIgnoreCase(signature) && (index == null || index.equalsIgnoreCase("INDEX")) && (indexStr == null || indexStr.equalsIgnoreCase("INDEX"))) {
                                        IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                                        functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.funcSelfCallMessage(nameOnly)));
                                        isTheSameDeclarationThroughWarn = true;
                                    }
                                    // create command with declared in formula element
                                    Element2 nel = new Element2(signature, functionParametersCount, indexStr);
                                    // write it to commands for current command
                                    locations.add(nel);
                                } //for (int s=0; s<formulas.size(); s++)
                                // create command for current and write to commands list
                                CheckEntry newCom = new CheckEntry(com, locations.getView(), a+1, false);
                                commands.add(com);
                                elements.add(newCom);
                                // add signals to warning list
                                for (int s=0; s<signals.size(); s++)
                                    functionIssues.add((Diagnostic)signals.get(s));
                            }
                        } //if (command.trim().length() != 0)
                        else {
                            // A left side made only of spaces is reported, but isSyntaxCorrect
                            // stays true, so later lines are still parsed.
                            IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), a+1);
                            // show syntax error
                            functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_define_items_before_assert_marker")));
                        }
                    } //if (eqIndex >= 0 && isSyntaxCorrect)
                } //for (int a=0; a<lines.length; a++) {

                // second phase: check commands in elements list
                // check name contradictions (if there are two and more commands with same name)
                // and cycling (if there is a circuit of referenced functions and variables

                ObjectList checkedElements = new ObjectList();
                ObjectList recentLevelFunctions = new ObjectList();

                // check whether the function defines an element with its own name
                boolean noSelfCall = false;
                // noSelfCall becomes true when any recorded statement defines a name equal to the
                // function's display text, ignoring case. The test comes before the skips below,
                // so every statement counts.
                String formulaDisplayName = function.getDisplayText();
                for (int i=0; i<elements.size(); i++) {
                    CheckEntry check = (CheckEntry)elements.get(i);
                    ObjectListView currentElementLocations = check.getLocation();
                    // Names referenced by this statement, without their indexes or parameter
                    // counts.
                    ObjectList first = new ObjectList();
                    for (int x=0; x<currentElementLocations.size(); x++) {
                        Element2 e = (Element2)currentElementLocations.get(x);
                        first.add(e.getName());
                    }
                    String currentElementName = check.getElement().getName();
                    int eLine = check.getLine();
                    if (formulaDisplayName.equalsIgnoreCase(currentElementName))
                        noSelfCall = true;
                    // skip elements already checked
                    if (!isNotIn(checkedElements, currentElementName))
                        continue;
                    // A statement with no references cannot be in a cycle. A statement that
                    // references its own name is only marked as checked, because the self-call
                    // error comes from the first phase. Any other statement goes to hasCycle,
                    // which starts from this statement's line and its references.
                    if (first.size() < 1)
                        continue;
                    // check if element depends on self
                    if (!isNotIn(first, currentElementName))
                        // add self to checked
                        checkedElements.add(currentElementName);
                    else
                        // cycling
                        if (hasCycle(currentElementName, first, eLine, elements, 1)) {
                            // find circle
                            ObjectList begin = new ObjectList(); begin.add(currentElementName);
                            // findCyclePath returns the names along the cycle, starting with this
                            // statement's name. For "a = b", "b = c" and "c = a" it gives [a, b,
                            // c], and the message becomes "a - b - c - a".
                            ObjectList path = findCyclePath(begin, currentElementName, first, eLine, elements, 1);
                            // Set when index values along the cycle disagree, which suppresses the
                            // cycle error. Once it is true, the remaining members are only marked
                            // as checked.
                            boolean alreadyDefined = false;
                            for (int j=0; j<path.size(); j++) {
                                String pathElementName = (String)path.get(j);
                                // Every member is marked as checked, so the outer loop skips them.
                                // The cycle is therefore reported once, at the line of the
                                // statement where it was first found.
                                checkedElements.add(pathElementName);
                                if (!alreadyDefined) {
                                    // get next element
                                    int nextIndex = j == path.size()-1 ? 0 : j+1;
                                    String nextElementName = (String)path.get(nextIndex);
                                    int prevIndex = j == 0 ? path.size()-1 : j-1;
                                    String prevElementName = (String)path.get(prevIndex);
                                    String nextElementIndex = null;
                                    String prevElementIndex = null;
                                    // First scan: the statement that defines this path member and
                                    // refers to the next member supplies nextElementIndex through
                                    // getText. Only the first such statement is used.
                                    for (int e=0; e<elements.size(); e++) {
                                        CheckEntry check1 = (CheckEntry)elements.get(e);
                                        Command comm = check1.getElement();
                                        // if found element
                                        if (pathElementName.equalsIgnoreCase(comm.getName())) {
                                            // get its locations
                                            ObjectListView loc = check1.getLocation();
                                            ObjectList fir = new ObjectList();
                                            for (int r=0; r<loc.size(); r++) {
                                                Element2 el = (Element2)loc.get(r);
                                                fir.add(el.getName());
                                            }
                                            // check next element
                                            if (fir != null && isNotIn(fir, nextElementName) == false) {
                                                // get index
                                                nextElementIndex = comm.getText();
                                                break;
                                            }
                                        }
                                    }
                                    // Second scan: for each statement that defines the previous
                                    // member and refers to this member, its references to this
                                    // member are compared with nextElementIndex. Both null or
                                    // INDEX, or both equal ignoring case, counts as a match; any
                                    // other pair sets alreadyDefined. A match ends only the scan
                                    // of that one statement's references, so alreadyDefined keeps
                                    // the result of the last comparison made. With getText values
                                    // "1" and "1" the cycle is reported; with "1" and "0" it is
                                    // not.
                                    for (int e=0; e<elements.size(); e++) {
                                        CheckEntry check1 = (CheckEntry)elements.get(e);
                                        Command el = check1.getElement();
                                        // if found element
                                        if (prevElementName.equalsIgnoreCase(el.getName())) {
                                            // get its locations
                                            ObjectListView loc = check1.getLocation();
                                            ObjectList fir = new ObjectList();
                                            for (int r=0; r<loc.size(); r++) {
                                                Element2 eL = (Element2)loc.get(r);
                                                fir.add(eL.getName());
                                            }
                                            // check next element
                                            if (!isNotIn(fir, pathElementName)) {
                                                // get index
                                                for (int r=0; r<loc.size(); r++) {
                                                    Element2 eL = (Element2)loc.get(r);
                                                    String v = eL.getName();
                                                    if (pathElementName.equalsIgnoreCase(v)) {
                                                        prevElementIndex = eL.getText();
                                                        // check if indexes of current element are correct
                                                        // indexes could be with names "INDEX" or without index, or with digital index
                                                        if ((nextElementIndex == null || nextElementIndex.equalsIgnoreCase("INDEX")) && (prevElementIndex == null || prevElementIndex.equalsIgnoreCase("INDEX")) || (nextElementIndex != null && nextElementIndex.equalsIgnoreCase(prevElementIndex))) {
                                                            // indexes are correct
                                                            alreadyDefined = false;
                                                            break;
                                                        }
                                                        else
                                                            alreadyDefined = true;
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                            // Reported as an ERROR at eLine, the line of the statement from which
                            // the outer loop started.
                            if (!alreadyDefined) {
                                // add found circuit to warning list
                                StringBuffer strBuff = new StringBuffer();
                                // write first element in strBuff
                                strBuff.append((String)path.first());
                                // write others
                                for (int a=1; a<path.size(); a++) {
                                    strBuff.append(" - ").append((String)path.get(a));
                                }
                                // write last element - link to first
                                strBuff.append(" - ").append((String)path.first());
                                // add to warning list
                                IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), eLine);
                                functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.infiniteLoopMessage(strBuff.toString())));

                            }

                        } //if (hasCycle(currentElementName, first, eLine, elements, 1))
                } //for (int i=0; i<elements.size(); i++)
                // enable the elements that were found in self references or cycles
                for (int i=0; i<elements.size(); i++) {
                    CheckEntry ctemp = (CheckEntry)elements.get(i);
                    // Matching is by name, so every statement whose name was marked in
                    // checkedElements is enabled, duplicates included.
                    ctemp.setEnabled(isNotIn(checkedElements, ctemp.getElement().getName()) ? false : true);
                }

                // add function not defined error
                if (!noSelfCall && isSyntaxCorrect && !isNameIncorrect) {
                    // Raised when no statement defines the function's own display name, and only
                    // if the syntax and name checks passed. This IssueDetail takes the display
                    // text in place of a line number, and the diagnostic is tagged
                    // VARIABLE_NOT_DEFINED.
                    IssueDetail detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), function.getDisplayText());
                    functionIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.funcNotDefinedMessage(function.getDisplayText()), ValidationErrorType.VARIABLE_NOT_DEFINED));
                }

                // parse with other checks
                try {
                    // Each check receives the function and the same list of CheckEntry objects, in
                    // line order, after the enabled states were set above.
                    if (isSyntaxCorrect && !isNameIncorrect) {
                        for (int a=0; a<checks.size(); a++) {
                            Checker check = (Checker)checks.get(a);
                            // If a check throws, its own results are lost and the checks after it
                            // are skipped for this function. Results already added stay, and the
                            // catch below only reports the throwable, so the settings are still
                            // built.
                            functionIssues.addAll(check.parse(function, elements.getView()));
                        }
                    }
                }
                catch (Throwable t) {
                    ErrorReporter.report(t, getClass(), "analyzed function: " + function.getDisplayText());
                }

                // create settings
                IndicatorOptions settings = new IndicatorOptions();
                // Only ERROR diagnostics clear this flag; warnings, such as an unused summation
                // index, leave the function correct.
                boolean isCorrect = true;
                // collect the issues; any error marks the formula as incorrect
                for (int a=0; a<functionIssues.size(); a++) {
                    Diagnostic elem = (Diagnostic)functionIssues.get(a);
                    issues.add(elem);
                    if (elem.getSeverity() == Severity.ERROR)
                        isCorrect = false;
                }

                // mark all right flags
                for (int a=0; a<elements.size(); a++) {
                    // Flags are keyed by the upper-cased name: true for names marked in
                    // checkedElements, false for the rest. Statements that share a name write the
                    // same value.
                    CheckEntry el = (CheckEntry)elements.get(a);
                    String name = el.getElement().getName();
                    if (isNotIn(checkedElements, name))
                        settings.setFlag(name.toUpperCase(),  false);
                    else
                        settings.setFlag(name.toUpperCase(),  true);
                }
                // set periods for computing
                for (Iterator it = periods.iterator(); it.hasNext();)
                    settings.addInput((PeriodKey)it.next());
                // Receives isCorrect, which is true only when no phase produced an ERROR
                // diagnostic for this function.
                settings.setChanged(isCorrect);
                function.setSettings(settings);
            } // for each function
            // Issues from all functions are sorted together with IssueComparator. Before sorting
            // they are in function order, then phase order within each function.
            Sorter.sort(issues, new IssueComparator());
            return issues.getView();
    }

    // analyze indicator
    public ObjectListView analyzeIndicators(ObjectListView indicators, ProgressListener monitor) {
        // headers format
        // header=expression
        // expression=function(params)|{expression}_{expression}|$|$[parameters]
        // f[x](params)={expression}_{expression} or {expression}_{expression}=f[x](params)

        // reset settings for all indicators
        for (Indicator indicator : (Iterable<Indicator>) indicators) {
            // Same reset as for functions. An indicator with no formula text is skipped below and
            // keeps null settings.
            indicator.setSettings(null);
        }
            ObjectList issues = new ObjectList();
            // analyze every indicator
            for (Indicator indicator : (Iterable<Indicator>) indicators) {

                // Diagnostics for this indicator only; they are copied into issues at the end.
                ObjectList indicatorIssues = new ObjectList();

                // parse header
                String header = indicator.getFormulaText();
                // A null header skips the indicator entirely: it gets no diagnostics, not even the
                // missing-components error, and its settings stay null.
                if (header == null)
                    continue;
                // analyze every line (statement)
                String[] lines = header.split("\n");
                // first phase
                // check statements format and parse it to variable and expression
                // will parse on next phase
                boolean isSyntaxCorrect = true;
                // As for functions, both flags persist across lines. The first syntax error stops
                // parsing of later lines, and either flag keeps the registered checks from
                // running.
                boolean isNameIncorrect = false;
                ObjectList periods = new ObjectList();
                ObjectList elements = new ObjectList();
                ObjectList commands = new ObjectList();
                // Line numbers are one-based and still count blank lines and % lines.
                for (int a=0; a<lines.length; a++) {
                    // zero phase: check statements syntax
                    // equal sign is terminal of left part (command) and right part (expression about command)
                    // command = expression || {command}_{argument}
                    String line = lines[a];
                    // ignore lines starting with %
                    if (line.startsWith("%") || line.trim().length() == 0)
                        continue;
                    ObjectList parameters = new ObjectList();
                    // remove top brackets
                    line = line.substring(2, line.length() - 2).replace("\\_"+" ", "_");
                    // Same marker rule as for functions. Lines here must also be at least four
                    // characters long, because two characters are cut from each end.
                    String equals = "= ";
                    int eqIndex = -1;

                    // determine equal for {command}_{argument} = expression or command = expression
                    // or command[] = expression or command[]_{argument} = expression
                    eqIndex = line.indexOf(equals);
                    // Brace form. Trace for "{ab}_{INDEX} = ...": endBIndex1 is 4 and parent is
                    // "ab". The index group runs from 5 to 11, so endBIndex2 is 12 and
                    // currentIndex is "INDEX".
                    if (line.startsWith("{")) {
                        int lBIndex1 = 0;
                        int endBIndex1 = findClosingIndex("{", line, "}", lBIndex1);
                        String parent = line.substring(lBIndex1 + 1, endBIndex1 - 1);
                        int beginBIndex2 = endBIndex1;
                        int endBIndex2 = findClosingIndex("{", line, "}", beginBIndex2);
                        // Assumes the two characters after the name group are "_{", like the
                        // prefix computation for functions.
                        String currentIndex = endBIndex2 < 0 ? "" : line.substring(endBIndex1 + 2, endBIndex2 - 1);
                        int position = parent.indexOf(equals);
                        if (position >= 0) {
                            // syntax error
                            isSyntaxCorrect = false;
                            IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                            indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_assert_marker_part_of_func_var_param")));
                        }
                        position = currentIndex.indexOf(equals);
                        if (position >= 0) {
                            // syntax error
                            isSyntaxCorrect = false;
                            IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                            indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_assert_marker_part_of_index")));
                        }
                        int position2 = -1;
                        // Only spaces may follow the index group before '='. Any other character,
                        // or the end of the line, sets eqIndex to -1.
                        if (endBIndex2 >= 0 && endBIndex2 < line.length()) {
                            for (position2 = endBIndex2; position2 < line.length(); position2++) {
                                if (line.charAt(position2) != ' ')
                                    break;
                            }
                            if (position2 < line.length())
                                if (line.charAt(position2) == '=')
                                    eqIndex = position2;
                                else
                                    eqIndex = -1;
                            else
                                eqIndex = -1;
                        } else
                            eqIndex = -1;
                    } else {
                        int lBIndex = -1;
                        int endBIndex = -1;
                        lBIndex = line.indexOf("[");
                        // Bracketed left side, handled as for functions. For "g[p] = p", the
                        // marker at 5 lies after the '[' at 1, endBIndex is 4, and the scan from 4
                        // finds '=' at 5.
                        if (lBIndex > 0) {
                            // for formulas like command0 = command1[expression1, expression2]_{expression3}
                            // or command = command1[expression1, expression2]_{expression3}
                            if (eqIndex > lBIndex) {
                                endBIndex = findClosingIndex("[", line, "]", lBIndex);
                                // The first marker sits inside the brackets. The error is added,
                                // and the '=' after ']' is located anyway.
                                if (eqIndex < endBIndex - 1) {
                                    isSyntaxCorrect = false;
                                    IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                                    indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_assert_marker_part_of_func_var_param")));
                                    String suffix = line.substring(endBIndex);
                                    int position2 = 0;
                                    for (position2 = 0; position2 < suffix.length(); position2++) {
                                        if (suffix.charAt(position2) != ' ')
                                            break;
                                    }
                                    position2 += endBIndex;
                                    if (line.charAt(position2) == '=')
                                        eqIndex = position2;
                                    else
                                        eqIndex = -1;

                                }
                                else {
                                    int position2 = 0;
                                    for (position2 = endBIndex; position2 < line.length(); position2++) {
                                        if (line.charAt(position2) != ' ')
                                            break;
                                    }
                                    if (position2 < line.length())
                                        if (line.charAt(position2) == '=')
                                            eqIndex = position2;
                                        else
                                            eqIndex = -1;
                                    else
                                        eqIndex = -1;
                                }
                            }
                        }
                        // A summation or product that starts after position 0 and before the
                        // marker rules the marker out, just as for functions.
                        int lSumIndex = line.indexOf("\\sum_");
                        int lMulIndex = line.indexOf("\\prod_");
                        if ((lSumIndex > 0 && eqIndex > lSumIndex) || (lMulIndex > 0 && eqIndex > lMulIndex))
                            eqIndex = -1;
                    }
                    // Missing marker: a syntax error that stops parsing of this and all later
                    // lines of the indicator.
                    if (eqIndex < 0) {
                        isSyntaxCorrect = false;
                        IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                        indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_assert_marker_missing")));
                    }
                    if (eqIndex >= 0 && isSyntaxCorrect) {
                        // get command (left) and expression (right) of assignment
                        String command = line.substring(0, eqIndex);
                        // The expression starts two characters after the marker position.
                        String expression = line.substring(eqIndex + equals.length());
                        if (command.trim().length() != 0) {
                            // check syntax of element (command) name
                            // element name contains letters (varname[index]), digits and _ signs

                            // is current function
                            String functionName = "";
                            // index
                            String index = null;
                            // Set after a specific missing-name error, so the generic empty-name
                            // error is not added twice.
                            boolean isAlertShown = false;
                            // extract function name and index from parent levels of following type:
                            // {command0}_{command1} OR {command0} OR command0 OR command0[command1] OR {command0}_{command1}^{command2}
                            if (command.startsWith("{")) {
                                // get tagets for {command0}_{command1} or only {command0}
                                int functionNameEndBracketPosition1 = 0;
                                {
                                    // The character right after the name group picks the form: '_'
                                    // for an index, '^' for a power, and anything else leaves the
                                    // name empty.
                                    functionNameEndBracketPosition1 = findClosingIndex("{", command, "}", 0);
                                    char sign = command.charAt(functionNameEndBracketPosition1);
                                    // try to find another {command}_{command}
                                    if (sign == '_') {
                                        // may be someone defined variable?
                                        String stub = command.substring(0, functionNameEndBracketPosition1);
                                        // The stub includes both braces, so a length above 2 means
                                        // at least one character stands between them.
                                        if (stub.length() > 2) {
                                            functionName = command.substring(1, functionNameEndBracketPosition1 - 1).trim();

                                            if (functionName.length() <= 0) {
                                                // error: variable name wasn't chosen
                                                IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                                                indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_miss_index_variable")));
                                                isAlertShown = true;
                                            }
                                            // get and test index
                                            int indexEndBracketPosition1 = findClosingIndex("{", line, "}", functionNameEndBracketPosition1);

                                            // The index group is taken from line at the same
                                            // positions it has in command. "{ab}_{INDEX} " gives
                                            // indexStr "{INDEX}" and index "INDEX".
                                            String indexStr = command.substring(functionNameEndBracketPosition1 + 1, indexEndBracketPosition1);
                                            if (indexStr.length() > 2) {
                                                index = command.substring(functionNameEndBracketPosition1 + 2, indexEndBracketPosition1 - 1).trim();
                                                if (index.length() <= 0) {
                                                    IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                                                    indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_miss_index")));
                                                }
                                            }
                                            else {
                                                // error: index wasn't chosen (empty)
                                                IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                                                indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_miss_index")));
                                            }
                                        }
                                        else {
                                            // error: variable name wasn't chosen
                                            IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                                            indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_miss_index_variable")));
                                            isAlertShown = true;
                                        }
                                    }
                                    // A power form is not a definition; clearing the name leads to
                                    // the generic error below.
                                    if (sign == '^') {
                                        functionName = "";
                                    }
                                }
                            }
                            else
                                functionName = command;

                            // Also drops the spaces that remain before the marker in the plain
                            // form.
                            functionName = functionName.trim();

                            if (functionName.length() <= 0 && !isAlertShown) {
                                // error: nothing or only spaces are chosen
                                IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                                indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_define_items_not_expressions_before_assert_marker")));
                            }
                            // check if name starts from letter and contains only letters, digits and _ signs
                            int bracketPosition = functionName.indexOf("[");
                            // Selects the function or variable wording of the messages below.
                            boolean isFunction = false;
                            if (bracketPosition > 0)
                                isFunction = true;
                            boolean isWritingParam = false;
                            int position;
                            for (position = 0; position < functionName.length(); position ++) {
                                char checkedSymbol = functionName.charAt(position);
                                // The first character must be a letter; isFunction selects which
                                // message is used.
                                if (position == 0)
                                    if (!Character.isLetter(checkedSymbol)) {
                                        isNameIncorrect = true;
                                        // error: name begins from digit, _ or other symbol
                                        IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                                        if (isFunction)
                                            indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_defined_funcs_not_start_from_letter")));
                                        else
                                            indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_defined_vars_not_start_from_letter")));
                                        break;
                                    }
                                if (checkedSymbol == '[')
                                    isWritingParam = true;
                                // Characters other than letters, digits and '_' before any '['
                                // make the name invalid, and the statement is not recorded.
                                if (!Character.isLetterOrDigit(checkedSymbol) && checkedSymbol != '_' && !isWritingParam)
                                {
                                    isNameIncorrect = true;
                                    // error: name contain prohibited symbols
                                    IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                                    if (isFunction)
                                        indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_func_name_contain_forbidden_symbols")));
                                    else
                                        indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_var_name_contain_forbidden_symbols")));
                                    break;
                                }
                            }
                            // check if index contains only digits
                            if (index != null) {
                                // Only digits or INDEX in any case are accepted, so "007" passes
                                // and "n" fails.
                                boolean isIndexCorrect = true;
                                if (!index.equalsIgnoreCase("INDEX"))
                                    for (int digitPosition = 0; digitPosition < index.length(); digitPosition++) {
                                        if (!Character.isDigit(index.charAt(digitPosition))) {
                                            isIndexCorrect = false;
                                            break;
                                        }
                                    }
                                else
                                    isIndexCorrect = true;
                                if (!isIndexCorrect) {
                                    isNameIncorrect = true;
                                    // error: function or variable index cannot have only string or constant values
                                    IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                                    if (isFunction)
                                        indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_defined_func_index_can_be_only_string_or_constant")));
                                    else
                                        indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_defined_var_index_can_be_only_string_or_constant")));
                                    // This break also leaves the loop over lines, so later lines
                                    // of this indicator are not parsed.
                                    break;
                                }
                            }
                            // the name is valid only if the check reached the end of the name
                            if (position == functionName.length()) {
                                // no error, write function name to commands list
                                String nameOnly = "";
                                String paramString = "";
                                int parametersCount = 0;
                                // extract function name
                                if (bracketPosition > 0)
                                    // find first (from begin) [
                                    nameOnly = functionName.substring(0, bracketPosition);
                                else
                                    nameOnly = functionName;
                                // extract function parameters
                                if (bracketPosition > 0)
                                    paramString = functionName.substring(bracketPosition, findClosingIndex("[", functionName, "]", bracketPosition));
                                // check function or variable parameters
                                if (paramString.length() > 0) {
                                    // These flags limit each kind of parameter error to one report
                                    // per statement.
                                    boolean isWasEmpty = false;
                                    boolean isStartLetterError = false;
                                    boolean isSymbolsError = false;
                                    // parametersCount is the number of pieces, empty ones
                                    // included: "[a,,b]" gives 3.
                                    ObjectList pa = splitParams(paramString);
                                    parametersCount = pa.size();
                                    // check count of parameters
                                    ObjectList parametersArr = splitParams(paramString);
                                    for (int i=0; i<parametersArr.size(); i++) {
                                        String param = (String)parametersArr.get(i);
                                        boolean isProperParam = true;
                                        param = param.trim();

                                        // The first empty piece is reported with the element's
                                        // name; for "g[]" splitParams returns one empty piece.
                                        if (param.length() == 0 && !isWasEmpty)
                                        {
                                            IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                                            indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.missingFunctionParamMessage(nameOnly)));
                                            isWasEmpty = true;
                                        }
                                        else {
                                            // check begin letter
                                            if (!Character.isLetter(param.charAt(0)) && !isStartLetterError) {
                                               IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                                               indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_defined_param_not_start_from_letter")));
                                                isStartLetterError = true;
                                                isProperParam = false;
                                            }
                                            // check symbols
                                            for (int j=1; j<param.length(); j++) {
                                                // Every character after the first must be a letter,
                                                // digit or '_'. A parameter that fails is not added
                                                // to parameters.
                                                char symbol = param.charAt(j);
                                                if (!Character.isLetterOrDigit(symbol) && symbol != '_' && !isSymbolsError) {
                                                    IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                                                    indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_param_contain_forbidden_symbols")));
                                                    isSymbolsError = true;
                                                    isProperParam = false;
                                                    break;
                                                }
                                            }
                                            // if parameter is corrrect - write to parameters list
                                            if (isProperParam)
                                                parameters.add(param);
                                        }
                                    };
                                }
                                // create command of type valid on this stage syntax and write it to commands list
                                Command com = new Command(nameOnly, parametersCount, index);
                                // check if expression part is not empty - error if is empty
                                if (expression.trim().length() == 0) {
                                    // error: expression part is empty
                                    IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                                    // isFunction picks the wording for an empty right side. The
                                    // statement is still parsed and recorded.
                                    if (isFunction)
                                        indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.noAssertedFuncValueMessage(com.getName())));
                                    else
                                        indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.noAssertedVarValueMessage(com.getName())));
                                }

                                ObjectList formulas = new ObjectList();
                                ObjectList signals = new ObjectList();
                                // parse expression
                                OperandPair pair = parseExpression(expression, indicator, null, a + 1, parameters, functionName);
                                // parseExpression received this indicator and a null function, so
                                // its warnings use indicator scope.
                                formulas = pair.getFirst();
                                signals = pair.getSecond();

                                ObjectList locations = new ObjectList();
                                boolean isTheSameDeclarationThroughWarn = false;
                                for (int s=0; s<formulas.size(); s++) {
                                    String fe = (String)formulas.get(s);
                                    String elementName = null;
                                    String firstPart = null;
                                    int functionParametersCount = 0;
                                    String functionParametersStr = "";
                                    String indexStr = null;

                                    if (fe.startsWith("{")) {
                                        // get word before _ as var name and get index
                                        int closeBracketPosition = findClosingIndex("{", fe, "}", 0);
                                        firstPart = fe.substring(1, closeBracketPosition - 1);
                                        indexStr = fe.substring(closeBracketPosition + 2, fe.length()-1).trim();
                                    }
                                    else {
                                        firstPart = fe;
                                    }

                                    int lBPos = firstPart.indexOf("[");
                                    // A '[' after at least one character splits the reference into
                                    // a name and its bracket text. Such references skip the period
                                    // check.
                                    if (lBPos > 0) {
                                        // get variablename and function parameters
                                        elementName = firstPart.substring(0, lBPos).trim();
                                        // parametersList - parameters string
                                        functionParametersStr = firstPart.substring(lBPos, firstPart.length());
                                    }
                                    else {
                                        elementName = firstPart.trim();
                                        // check for periods
                                        int atPos = elementName.indexOf("@");
                                        // Same period parsing as for functions. "@15" followed by
                                        // the MINUTES name gives MINUTE with 15, and without
                                        // digits the count is 1.
                                        if (atPos > -1) {
                                            // get period for element
                                            String period = elementName.substring(atPos + 1);
                                            int periodValue = 1;

                                            String periodSuffix = period;
                                            int caret = 0;
                                            boolean digital = true;
                                            while (digital && caret < period.length()) {
                                                if (Character.isDigit(period.charAt(caret)))
                                                    ++caret;
                                                else
                                                    digital = false;
                                            }
                                            if (caret > 0) {
                                                periodValue = Integer.parseInt(period.substring(0, caret));
                                                periodSuffix = period.substring(caret);
                                            }
                                            else
                                                periodSuffix = period;
                                            BarBasis pType = null;
                                            if (periodSuffix.equalsIgnoreCase(Timeframe.TICK.toString()) || periodSuffix.equalsIgnoreCase(Timeframe.TICKS.toString()))
                                                pType = BarBasis.TICK;
                                            else if (periodSuffix.equalsIgnoreCase(Timeframe.MINUTE.toString()) || periodSuffix.equalsIgnoreCase(Timeframe.MINUTES.toString()))
                                                pType = BarBasis.MINUTE;
                                            else if (periodSuffix.equalsIgnoreCase(Timeframe.HOUR.toString()) || periodSuffix.equalsIgnoreCase(Timeframe.HOURS.toString())) {
                                                pType = BarBasis.MINUTE;
                                                // Hours are stored as minutes, 60 per hour.
                                                periodValue *= 60;
                                            }
                                            else if (periodSuffix.equalsIgnoreCase(Timeframe.DAY.toString()))
                                                pType = BarBasis.DAY;
                                            else if (periodSuffix.equalsIgnoreCase(Timeframe.WEEK.toString()))
                                                pType = BarBasis.WEEK;
                                            else if (periodSuffix.equalsIgnoreCase(Timeframe.MONTH.toString()))
                                                pType = BarBasis.MONTH;
                                            else if (periodSuffix.equalsIgnoreCase(Timeframe.QUARTER.toString()))
                                                pType = BarBasis.QUARTER;
                                            else if (periodSuffix.equalsIgnoreCase(Timeframe.YEAR.toString()))
                                                pType = BarBasis.YEAR;
                                            if (pType != null) {
                                                PeriodKey period1 = new PeriodKey(pType, periodValue);
                                                // Adds each distinct period once.
                                                if (periods.indexOfEqual(period1) < 0)
                                                    periods.add(period1);
                                            }
                                        }
                                    }
                                    String signature = elementName;
                                    if (functionParametersStr.length() > 0)
                                        functionParametersCount = splitParams(functionParametersStr).size();
                                    // Self-call error, once per statement, when neither side has
                                    // an index other than INDEX.
                                    if (!isTheSameDeclarationThroughWarn && nameOnly.equalsIgnoreCase(signature) && (index == null || index.equalsIgnoreCase("INDEX")) && (indexStr == null || indexStr.equalsIgnoreCase("INDEX"))) {
                                        IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                                        indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.funcSelfCallMessage(nameOnly)));
                                        isTheSameDeclarationThroughWarn = true;
                                    }
                                    Element2 nel = new Element2(signature, functionParametersCount, indexStr);
                                    locations.add(nel);
                                } //for (int s=0; s<formulas.size(); s++)
                                // Records the statement with its references and one-based line.
                                CheckEntry newCom = new CheckEntry(com, locations.getView(), a+1, false);
                                commands.add(com);
                                elements.add(newCom);
                                // add signals to warning list
                                for (int s=0; s<signals.size(); s++)
                                    indicatorIssues.add((Diagnostic)signals.get(s));
                            }
                        } //if (command.trim().length() != 0)
                        else {
                            // A blank left side is reported but does not clear isSyntaxCorrect.
                            IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), a+1);
                            // show syntax error for command
                            indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.message("id_compiler_define_items_before_assert_marker")));
                        }
                    } //if (eqIndex >= 0 && isSyntaxCorrect)
                } //for (int a=0; a<lines.length; a++) {

                // second phase: check commands in elements list
                // check name contradictions (if there are two and more commands with same name)
                // and cycling (if there is a circuit of referenced functions and variables

                ObjectList checkedElements = new ObjectList();
                ObjectList recentLevelFunctions = new ObjectList();

                // Same cycle phase as for functions: statements without references are skipped,
                // self-references are only marked as checked, and other statements go through
                // hasCycle.
                for (int i=0; i<elements.size(); i++) {
                    CheckEntry check = (CheckEntry)elements.get(i);
                    ObjectListView currentElementLocations = check.getLocation();
                    ObjectList first = new ObjectList();
                    for (int x=0; x<currentElementLocations.size(); x++) {
                        Element2 e = (Element2)currentElementLocations.get(x);
                        first.add(e.getName());
                    }
                    String currentElementName = check.getElement().getName();
                    int eLine = check.getLine();
                    // skip elements already checked
                    if (!isNotIn(checkedElements, currentElementName))
                        continue;
                    if (first.size() < 1)
                        continue;
                    // check if element depends on self
                    if (!isNotIn(first, currentElementName))
                        // add self to checked
                        checkedElements.add(currentElementName);
                    else
                        // cycling
                        if (hasCycle(currentElementName, first, eLine, elements, 1)) {
                            // find circle
                            ObjectList begin = new ObjectList(); begin.add(currentElementName);
                            // The path starts with this statement's name. The two statements "p =
                            // q" and "q = p" give [p, q] and the message "p - q - p".
                            ObjectList path = findCyclePath(begin, currentElementName, first, eLine, elements, 1);
                            // Set when index values along the cycle disagree, which suppresses the
                            // cycle error.
                            boolean alreadyDefined = false;
                            for (int j=0; j<path.size(); j++) {
                                String pathElementName = (String)path.get(j);
                                // Marked before the index checks, so the member is skipped by the
                                // outer loop even when the cycle is not reported.
                                checkedElements.add(pathElementName);
                                if (!alreadyDefined) {
                                    // get next element
                                    int nextIndex = j == path.size()-1 ? 0 : j+1;
                                    String nextElementName = (String)path.get(nextIndex);
                                    int prevIndex = j == 0 ? path.size()-1 : j-1;
                                    String prevElementName = (String)path.get(prevIndex);
                                    String nextElementIndex = null;
                                    String prevElementIndex = null;
                                    // First scan: nextElementIndex comes from the first statement
                                    // that defines this member and refers to the next member.
                                    for (int e=0; e<elements.size(); e++) {
                                        CheckEntry check1 = (CheckEntry)elements.get(e);
                                        Command comm = check1.getElement();
                                        // if found element
                                        if (pathElementName.equalsIgnoreCase(comm.getName())) {
                                            // get its locations
                                            ObjectListView loc = check1.getLocation();
                                            ObjectList fir = new ObjectList();
                                            for (int r=0; r<loc.size(); r++) {
                                                Element2 el = (Element2)loc.get(r);
                                                fir.add(el.getName());
                                            }
                                            // check next element
                                            if (!isNotIn(fir, nextElementName)) {
                                                // get index
                                                nextElementIndex = comm.getText();
                                                break;
                                            }
                                        }
                                    }
                                    // Second scan: this member's references in the previous
                                    // member's statements are compared with nextElementIndex. The
                                    // last comparison made decides alreadyDefined.
                                    for (int e=0; e<elements.size(); e++) {
                                        CheckEntry check1 = (CheckEntry)elements.get(e);
                                        Command comm = check1.getElement();
                                        // if found element
                                        if (prevElementName.equalsIgnoreCase(comm.getName())) {
                                            // get its locations
                                            ObjectListView loc = check1.getLocation();
                                            ObjectList fir = new ObjectList();
                                            for (int r=0; r<loc.size(); r++) {
                                                Element2 el = (Element2)loc.get(r);
                                                fir.add(el.getName());
                                            }
                                            // check next element
                                            if (!isNotIn(fir, pathElementName)) {
                                                // get index
                                                for (int r=0; r<loc.size(); r++) {
                                                    Element2 latexElement = (Element2)loc.get(r);
                                                    String indexStr = latexElement.getName();
                                                    if (pathElementName.equalsIgnoreCase(indexStr)) {
                                                        prevElementIndex = latexElement.getText();
                                                        // check if indexes of current element are correct
                                                        // indexes could be with names "INDEX" or without index, or with digital index
                                                        if ((nextElementIndex == null || nextElementIndex.equalsIgnoreCase("INDEX")) && (prevElementIndex == null || prevElementIndex.equalsIgnoreCase("INDEX")) || (nextElementIndex != null && nextElementIndex.equalsIgnoreCase(prevElementIndex))) {
                                                            // indexes are correct
                                                            alreadyDefined = false;
                                                            break;
                                                        }
                                                        else
                                                            alreadyDefined = true;
                                                    }
                                                }
                                                
                                            }
                                        }
                                    }
                                }
                            }
                            // Reported as an ERROR at the line of the statement the outer loop
                            // started from.
                            if (!alreadyDefined) {
                            // add found circuit to warning list
                                StringBuffer strBuff = new StringBuffer();
                                // write first element in strBuff
                                strBuff.append((String)path.first());
                                // write others
                                for (int a=1; a<path.size(); a++) {
                                    strBuff.append(" - ").append((String)path.get(a));
                                }
                                // write last element - link to first
                                strBuff.append(" - ").append((String)path.first());
                                // add to warning list
                                IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), eLine);
                                indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.infiniteLoopMessage(strBuff.toString())));
                            }
                        } //if (hasCycle(currentElementName, first, eLine, elements, 1))
                } //for (int i=0; i<elements.size(); i++)
                // enable the elements that were found in self references or cycles
                for (int i=0; i<elements.size(); i++) {
                    CheckEntry ctemp = (CheckEntry)elements.get(i);
                    // Enables, by name, every statement whose name was marked during the cycle
                    // phase.
                    ctemp.setEnabled(isNotIn(checkedElements, ctemp.getElement().getName()) ? false : true);
                }
                // add error for an indicator without components
                if (indicator.getComponents().size() == 0) {
                     // An indicator whose components list is empty gets an ERROR without a line
                     // number, whatever the syntax flags say.
                     IssueDetail detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel());
                     indicatorIssues.add(new Diagnostic(Severity.ERROR, detail, IndicatorMessages.noIndicatorComponentsMessage(indicator.getName())));
                }
                // parse with other checks
                try {
                    // The registered checks run only when no syntax or name error was found, and
                    // each sees this indicator with all its CheckEntry objects.
                    if (isSyntaxCorrect && !isNameIncorrect) {
                        for (int a=0; a<checks.size(); a++) {
                            Checker check = (Checker)checks.get(a);
                            // A throwing check loses its own results and stops the checks after
                            // it. The catch only reports it, so the settings are still built.
                            indicatorIssues.addAll(check.parse(indicator, elements.getView()));
                        }
                    }
                }
                catch (Throwable t) {
                    ErrorReporter.report(t, getClass(), "analyzed indicator: " + indicator.getName());
                }

                IndicatorOptions ops = new IndicatorOptions();
                // Only ERROR diagnostics clear this flag; warnings do not.
                boolean isCorrect = true;
                // collect the issues; any error marks the indicator as incorrect
                for (int a=0; a<indicatorIssues.size(); a++) {
                    Diagnostic elem = (Diagnostic)indicatorIssues.get(a);
                    issues.add(elem);
                    if (elem.getSeverity() == Severity.ERROR)
                        isCorrect = false;
                }
                // mark all right flags
                for (int a=0; a<elements.size(); a++) {
                    // Flags are keyed by the upper-cased name: true for names marked in
                    // checkedElements, false for the rest.
                    CheckEntry el = (CheckEntry)elements.get(a);
                    String name = el.getElement().getName();
                    if (isNotIn(checkedElements, name))
                        ops.setFlag(name.toUpperCase(),  false);
                    else
                        ops.setFlag(name.toUpperCase(),  true);
                }
                // set periods for computing
                for (Iterator it = periods.iterator(); it.hasNext();)
                    ops.addInput((PeriodKey)it.next());
                // Receives isCorrect, true only when this indicator produced no ERROR diagnostic.
                ops.setChanged(isCorrect);
                indicator.setSettings(ops);
            } // for each indicator
            // All indicators' issues are sorted together before the view is returned.
            Sorter.sort(issues, new IssueComparator());
            return issues.getView();
    }

    // check for element have cycle (current element not on the end of cycle)
    private boolean hasCycle(String element, ObjectList location, int line, ObjectList elements, int checkerIndex) {
        // recursion limit
        if (checkerIndex == elements.size())
            return false;
        // iterate through location
        for (int i1=0; i1<location.size(); i1++) {
            // Depth-first search. It takes the first reference that is defined by a statement on
            // another line and stops at that statement either way. It returns true when that
            // statement refers to element, and otherwise recurses into its references.
            // checkerIndex starts at 1, and the search returns false once it reaches
            // elements.size(); with five statements, at most four levels are examined.
            String name = (String)location.get(i1);
            // iterate through elements
            for (int i2=0; i2<elements.size(); i2++) {
                // line stays the line of the statement the search started from at every depth, so
                // only that statement is excluded. Statements on other lines that share a name are
                // still candidates.
                CheckEntry ch = (CheckEntry)elements.get(i2);
                // we have another line
                if (line != ch.getLine())
                    // we have found element in list
                    if (name.equalsIgnoreCase(ch.getElement().getName())) {
                        // get its locations
                        ObjectListView loc = ch.getLocation();
                        // fir holds the names that the found statement references; they become the
                        // location for the next level.
                        ObjectList fir = new ObjectList();
                        for (int r=0; r<loc.size(); r++) {
                            Element2 el = (Element2)loc.get(r);
                            fir.add(el.getName());
                        }
                        // check if the element's locations have current element
                        if (!isNotIn(fir, element))
                            // has cycle
                            return true;
                        else
                            return hasCycle(element, fir, line, elements, ++checkerIndex);
                    }
            }
        }
        // No reference in location is defined by a statement on another line.
        return false;
        }

    // find a cycle
    private ObjectList findCyclePath(ObjectList begin, String element, ObjectList location, int line, ObjectList elements, int checkerIndex) {
        ObjectList newBegin = new ObjectList();
        // recursion limit
        if (checkerIndex == elements.size())
            return null;
        // iterate through location
        for (int i1=0; i1<location.size(); i1++) {
            // Each level takes the same first defined reference that hasCycle takes, so the path
            // follows the branch in which hasCycle found the cycle.
            String name = (String)location.get(i1);
            // recentBegin is the same list object as begin, so the path grows in place. The list
            // returned at the end is the one the caller created.
            ObjectList recentBegin = begin;
            // remove old circle
            if (i1 > 0)
                recentBegin.removeRange(begin.size()-1, 1);
            // insert next element in path
            begin.add(name);
            // iterate through elements
            for (int i2=0; i2<elements.size(); i2++) {
                CheckEntry ch = (CheckEntry)elements.get(i2);
                // we have another line
                if (line != ch.getLine())
                    // we have found element in list
                    if (name.equalsIgnoreCase(ch.getElement().getName())) {
                        // get its locations
                        ObjectListView loc = ch.getLocation();
                        ObjectList fir = new ObjectList();
                        for (int r=0; r<loc.size(); r++) {
                            Element2 el = (Element2)loc.get(r);
                            fir.add(el.getName());
                        }
                        // check if the element's locations have current element
                        if (!isNotIn(fir, element))
                            // has cycle
                            return recentBegin;
                        else
                        {
                            newBegin = new ObjectList();
                            // Descends into the found statement's references. checkerIndex rises
                            // by one per level, and the search returns null once it reaches
                            // elements.size().
                            return findCyclePath(recentBegin, element, fir, line, elements, ++checkerIndex);
                        }
                    }
            }
        }
        // null when no reference in location is defined by a statement on another line.
        return null;
    }

    /**
     * Splits a bracketed list such as "[a, b]" at top-level commas and returns the pieces
     * untrimmed. Index 0, the opening bracket, is skipped, and the last piece ends at the final
     * character. "[a, b]" gives "a" and " b"; "[a,,b]" gives "a", "" and "b"; "[]" gives one empty
     * piece. Commas inside nested [ ], { } or ( ) do not split, so "[a[1], b]" gives "a[1]" and "
     * b".
     */
    private ObjectList splitParams(String paramsStr) {
        // Position of the last comma, or 0 for the opening bracket; each piece runs from just
        // after it up to the current position.
        int lastDelPosition = 0;
        // Depth of nested square brackets. The outer closing bracket takes it to -1, which still
        // counts as top level.
        int braceCount = 0;
        final char delimeter = ',';
        int length = paramsStr.length();
        ObjectList rParams = new ObjectList();

        for (int i=1; i<length; i++) {
            char checkedChar = paramsStr.charAt(i);
            boolean work = true;
            if (checkedChar == '{') {
                // Jumps to one before the end that findClosingIndex returns. The loop increment
                // then lands right after the closing brace, so nothing inside the group can split
                // the list.
                i = findClosingIndex("{", paramsStr, "}", i)-1;
            }
            else if (checkedChar == '(') {
                i = findClosingIndex("(", paramsStr, ")", i)-1;
            }
            else {
                if (checkedChar == '[')
                    braceCount++;
                if (checkedChar == ']')
                    braceCount--;
                if (braceCount > 0)
                    work = false;
                // A piece ends at a top-level comma or at the last character.
                if (work && (checkedChar == delimeter || i == length-1)) {
                    // A delimiter directly after a comma or after the opening bracket gives an
                    // empty piece, which is what lets callers report a missing parameter.
                    if (lastDelPosition == i-1 && (paramsStr.charAt(lastDelPosition) == delimeter || paramsStr.charAt(lastDelPosition) == '[')) {
                        rParams.add("");
                        lastDelPosition = i;
                    }
                    else {
                        String param = paramsStr.substring(lastDelPosition + 1, i);
                        // Other empty text is not added.
                        if (param.length() > 0)
                            rParams.add(param);
                        lastDelPosition = i;
                    }
                }
            }
        }
        return rParams;
    }

    // check simple expression of compound expression and write all references to other commands (variables, functions, element args)
    // parameters is list of names
    private OperandPair parseExpression(String expression, Indicator indicator, IndicatorFormula function, int line, ObjectList parameters, String nameOfParent) {
        // Scans the expression one character at a time, building a name in recentPart from letters
        // and '_', with digits allowed after the first character; most other characters end the
        // name and record it. LaTeX commands, summation and product blocks, component suffixes,
        // bracket groups, library calls and indexed elements are handled by the branches below,
        // mostly by recursing on a substring and merging the names it returns. A name is added
        // only when isNotIn reports it missing from both formulas and parameters.
        ObjectList formulas = new ObjectList();
        ObjectList signals = new ObjectList();
        OperandPair pair = new OperandPair(this, formulas, signals);

        // special words
        final String cases = "\\begin{cases}", endCases = "\\end{cases}";
        // beginSign and endSign are the summation and product openers, and equals is the "= " that
        // introduces a summation index.
        final String beginSign = "\\sum_{", endSign = "\\prod_{", component = "\\component{", equals = "= ";
        // The name being built. It is flushed into formulas at most delimiters and always at the
        // end of the expression.
        StringBuffer recentPart = new StringBuffer();
        // Runs one step past the last character so that the pending name is flushed by the branch
        // below.
        for (int i=0; i<=expression.length(); i++) {
            if (i == expression.length()) {
                if (recentPart.length() > 0) {
                    String cur = recentPart.toString().trim();
                    // A lone "_" and parameter names are never recorded.
                    if (isNotIn(formulas, cur) && isNotIn(parameters, cur) && !cur.equals("_"))
                        formulas.add(recentPart.toString());
                    recentPart.delete(0, recentPart.length());
                }
            }
            else {
            char sign = expression.charAt(i);
            // \begin{cases} and \end{cases} are only markers. The pending name is flushed and the
            // whole marker is skipped, with the -1 making up for the loop increment.
            if (expression.startsWith(cases, i))
            {
                if (recentPart.length() > 0)
                {
                    String cur = recentPart.toString().trim();
                    if (isNotIn(formulas, cur) && isNotIn(parameters, cur) && !cur.equals("_")) 
                        formulas.add(cur);
                    recentPart.delete(0, recentPart.length());
                }
                i += cases.length() - 1;
                continue;
            }
            // end cases
            else if (expression.startsWith(endCases, i))
            {
                if (recentPart.length() > 0)
                {
                    String cur = recentPart.toString().trim();
                    if (isNotIn(formulas, cur) && isNotIn(parameters, cur) && !cur.equals("_"))
                        formulas.add(cur);
                    recentPart.delete(0, recentPart.length());
                }
                i += endCases.length() - 1;
                continue;
            } else if (expression.startsWith(beginSign, i))
            {
                // Summation block \sum_{i= lo}^{hi}{body}. Trace for "\sum_{i= 1}^{n}{a[i]}": the
                // lower group closes at 10, so begin is 11, startString is "i= 1" and blockIndex
                // is "i". The upper group at 12 gives "n", and the body at 15 gives "a[i]" and
                // "i". Because the body uses "i", no warning is added.
                boolean alreadyWarned = false;
                String blockIndex = "";

                // begin is the position after the lower bound's closing brace; the search starts
                // at the '{' that ends beginSign.
                int begin = findClosingIndex("{", expression, "}", i + beginSign.length() - 1);
                String startString = expression.substring(i + beginSign.length(), begin - 1);

                int begin1 = -1;
                begin1 = startString.indexOf(equals);
                // Without "= " after at least one character there is no index, and alreadyWarned
                // then suppresses the unused-index warning.
                if (begin1 > 0) {
                    blockIndex = startString.substring(0, begin1).trim();
                    // Parses the lower-bound value starting at the space after '='. Names found
                    // there are merged, while the digit 1 of the trace gives none.
                    ObjectList tChain = parseExpression(startString.substring(begin1 + equals.length()-1, startString.length()), indicator, function, line, parameters, nameOfParent).getFirst();
                    for (int j=0; j<tChain.size(); j++) {
                        String ts = ((String)tChain.get(j)).trim();
                        if (isNotIn(formulas, ts) && isNotIn(parameters, ts))
                            formulas.add(ts);
                    }
                    tChain.clear();
                }
                else
                    alreadyWarned = true;
                // The upper bound is searched from one past the lower group, which skips the '^'.
                // findClosingIndex then takes the next '{' wherever it is.
                int end = begin + 1;
                begin = end;
                end = findClosingIndex("{", expression, "}", begin);
                startString = expression.substring(begin + 1, end - 1);
                // Only the names from recursive calls are merged; any warnings they collect stay
                // in their own pair.
                ObjectList tChain = parseExpression(startString, indicator, function, line, parameters, nameOfParent).getFirst();
                for (int j=0; j<tChain.size(); j++) {
                    String ts = ((String)tChain.get(j)).trim();
                    if (isNotIn(formulas, ts) && isNotIn(parameters, ts))
                        formulas.add(ts);
                }
                tChain.clear();
                begin = end;
                end = findClosingIndex("{", expression, "}", begin);
                startString = expression.substring(begin + 1, end - 1);
                // Body names: the index itself is not recorded, and finding it there means the
                // index is used.
                tChain = parseExpression(startString, indicator, function, line, parameters, nameOfParent).getFirst();
                for (int j=0; j<tChain.size(); j++) {
                    String ts = ((String)tChain.get(j)).trim();
                    if (ts.equalsIgnoreCase(blockIndex))
                        alreadyWarned = true;
                    else if (isNotIn(formulas, ts) && isNotIn(parameters, ts))
                        formulas.add(ts);
                }
                // The warning has WARNING severity, so it does not make the formula incorrect. Its
                // scope follows whichever of indicator or function is non-null.
                if (!alreadyWarned) {
                    IssueDetail detail;
                    if (indicator != null)
                        detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), line);
                    else 
                        detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), line);
                    signals.add(new Diagnostic(Severity.WARNING, detail, IndicatorMessages.iteratorUnusedMessage(blockIndex)));
                }
                tChain.clear();
                // Resumes after the body; the loop increment lands on the character after its
                // closing brace.
                i = end - 1;
                continue;
            }
            else if (expression.startsWith(endSign, i))
            {
                // Product block, handled like the summation block above. For "\prod_{k= 1}^{m}{b}"
                // the body holds no "k", so a warning names k.
                boolean alreadyWarned = false;
                String blockIndex = "";
                int begin = findClosingIndex("{", expression, "}", i + endSign.length()-1);
                String startString = expression.substring(i + endSign.length(), begin - 1);
                int begin1 = -1;
                begin1 = startString.indexOf(equals);
                if (begin1 > 0) {
                    blockIndex = startString.substring(0, begin1).trim();
                    ObjectList tChain = parseExpression(startString.substring(begin1 + equals.length()-1, startString.length()), indicator, function, line, parameters, nameOfParent).getFirst();
                    for (int j=0; j<tChain.size(); j++) {
                        String ts = ((String)tChain.get(j)).trim();
                        if (isNotIn(formulas, ts) && isNotIn(parameters, ts))
                            formulas.add(ts);
                    }
                    tChain.clear();
                }
                else
                    alreadyWarned = true;
                int end = begin + 1;
                begin = end;
                end = findClosingIndex("{", expression, "}", begin);
                startString = expression.substring(begin + 1, end - 1);
                ObjectList tChain = parseExpression(startString, indicator, function, line, parameters, nameOfParent).getFirst();
                for (int j=0; j<tChain.size(); j++) {
                    String ts = ((String)tChain.get(j)).trim();
                    if (isNotIn(formulas, ts) && isNotIn(parameters, ts))
                        formulas.add(ts);
                }
                tChain.clear();
                begin = end;
                end = findClosingIndex("{", expression, "}", begin);
                startString = expression.substring(begin + 1, end - 1);
                tChain = parseExpression(startString, indicator, function, line, parameters, nameOfParent).getFirst();
                for (int j=0; j<tChain.size(); j++) {
                    String ts = ((String)tChain.get(j)).trim();
                    if (ts.equalsIgnoreCase(blockIndex))
                        alreadyWarned = true;
                    else if (isNotIn(formulas, ts) && isNotIn(parameters, ts))
                        formulas.add(ts);
                }
                if (!alreadyWarned) {
                    IssueDetail detail;
                    if (indicator != null)
                        detail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), line);
                    else
                        detail = new IssueDetail(ScopeKind.FUNCTION, function.getDisplayText(), function.getTooltip(), line);
                    signals.add(new Diagnostic(Severity.WARNING, detail, IndicatorMessages.iteratorUnusedMessage(blockIndex)));
                }
                tChain.clear();
                i = end - 1;
                continue;
            }
            // find \component{
            else if (expression.startsWith(component, i)) {
                // begin is the position after the component's closing brace. If the pending name
                // ends in '.', the component is appended to it. Otherwise the pending name is
                // flushed and the component text is recorded alone, as written.
                int begin = findClosingIndex("{", expression, "}", i+component.length() - 1);
                if (begin > -1) {
                    // case: aaaa.\component{bbb} or CND-DIF.\component{bbb}
                    if (recentPart.length() > 0 && recentPart.charAt(recentPart.length()-1) == '.')
                    {
                        recentPart.append(expression.substring(i, begin));
                        String cur = recentPart.toString().trim();
                        if (isNotIn(formulas, cur) && isNotIn(parameters, cur))
                            formulas.add(recentPart.toString());
                        recentPart.delete(0, recentPart.length());
                        i = begin;
                        continue;
                    }
                    else {
                        String cur = recentPart.toString().trim();
                        if (isNotIn(formulas, cur) && isNotIn(parameters, cur))
                            formulas.add(recentPart.toString());
                        recentPart.delete(0, recentPart.length());
                        // case: \component{aaa}
                        recentPart.append(expression.substring(i, begin));
                        cur = recentPart.toString().trim();
                        if (isNotIn(formulas, cur) && isNotIn(parameters, cur))
                            formulas.add(recentPart.toString());
                        recentPart.delete(0, recentPart.length());
                        i = begin;
                        continue;
                    }
                }
            }
            // Any other backslash command: the pending name is flushed and the command word is
            // skipped up to the next '{' or space. "\frac{a}{b}" therefore yields "a" and "b",
            // each ended by its closing brace.
            if (sign == '\\') {
                if (recentPart.length() > 0) {
                    String cur = recentPart.toString().trim();
                    if (isNotIn(formulas, cur) && isNotIn(parameters, cur) && !cur.equals("_"))
                        formulas.add(cur);
                    recentPart.delete(0, recentPart.length());
                }
                // Moves past the backslash. The loop below sets i to one before the '{' or space,
                // and continue then brings the loop onto it.
                i++;
                if (i < expression.length()) {
                    for (int j=i; j<expression.length(); j++) {
                        char ch = expression.charAt(j);
                        if (ch == '{' || ch == ' ') {
                            i = j-1;
                            break;
                        }
                    }
                    continue;
                }
            }
            // check that it's an element (variable, array, function)
            if (Character.isDigit(sign)) {
                if (recentPart.length() > 0) {
                    recentPart.append(sign);
                }
            }
            else if (Character.isLetter(sign) || sign == '_') {
                recentPart.append(sign);
            }
            // remember and read a parenthesis with complex variable
            else if (sign == '[' && findClosingIndex("[", expression, "]", i) > -1) {
                // A closed bracket group is appended to the current name, giving for example
                // "a[i]", and its contents are parsed for names as well. i is set so that the loop
                // resumes right after ']'.
                int begin = findClosingIndex("[", expression, "]", i);
                ObjectList tChain = parseExpression(expression.substring(i+1, begin-1), indicator, function, line, parameters, nameOfParent).getFirst();
                recentPart.append(expression.substring(i, begin));
                String cur = recentPart.toString().trim();
                if (isNotIn(formulas, cur) && isNotIn(parameters, cur) && !cur.equals("_"))
                    formulas.add(recentPart.toString());
                recentPart.delete(0, recentPart.length());

                for (int j=0; j<tChain.size(); j++) {
                    String ts = ((String)tChain.get(j)).trim();
                    if (isNotIn(formulas, ts) && isNotIn(parameters, ts))
                        formulas.add(ts);
                }
                i = begin - 1;
            }
            else {
            // find START sign of function call
            if (sign == '(' && recentPart.length() > 0) {
                // begin is the position after the matching ')'. A call followed by
                // ".\component{...}" is recorded whole, suffix included, and its arguments are
                // parsed.
                int begin = findClosingIndex("(", expression, ")", i);
                int end = begin;
                boolean alreadyWarned = false;
                if (begin > 0 && expression.length() > begin && expression.charAt(begin) == '.' && expression.length() > begin+1 && expression.startsWith(component, begin+1)) {
                            // end moves past the component's closing brace. If that brace is not
                            // found, end stays at the position after ')' and the suffix is left
                            // for the scan.
                            int begin1 = findClosingIndex("{", expression, "}", begin+component.length());
                            if (begin1 > -1)
                                end = begin1;
                    recentPart.append(expression.substring(i, end));
                    String cur = recentPart.toString().trim();
                    if (isNotIn(formulas, cur) && isNotIn(parameters, cur))
                        formulas.add(recentPart.toString());
                    recentPart.delete(0, recentPart.length());
                    ObjectList tChain = parseExpression(expression.substring(i+1, begin-1), indicator, function, line, parameters, nameOfParent).getFirst();
                    for (int j=0; j<tChain.size(); j++) {
                        String ts = ((String)tChain.get(j)).trim();
                        if (isNotIn(formulas, ts) && isNotIn(parameters, ts))
                            formulas.add(ts);
                    }
                    i = end - 1;
                    continue;
                }
                if (!alreadyWarned) {
                    // A name that IndicatorRegistry can create is a library call. The name and its
                    // parenthesized arguments are recorded as one reference, the arguments are
                    // parsed as well, and the created indicator is released. Any other name is
                    // ended by the '(' in the last branch, so a call to a user function is
                    // recorded by its bare name.
                    IndicatorRegistry registry = IndicatorRegistry.getInstance();
                    AbstractIndicator libraryFun = registry.createIndicator(recentPart.toString().toUpperCase(), (byte) 0);
                    if (libraryFun != null && end > -1) {
                        recentPart.append(expression.substring(i, end));
                        String cur = recentPart.toString().trim();
                        if (isNotIn(formulas, cur) && isNotIn(parameters, cur))
                            formulas.add(recentPart.toString());
                        recentPart.delete(0, recentPart.length());
                        ObjectList tChain = parseExpression(expression.substring(i+1, begin-1), indicator, function, line, parameters, nameOfParent).getFirst();
                        for (int j=0; j<tChain.size(); j++) {
                            String ts = ((String)tChain.get(j)).trim();
                            if (isNotIn(formulas, ts) && isNotIn(parameters, ts))
                                formulas.add(ts);
                        }
                        i = end - 1;
                        registry.releaseIndicator(libraryFun);
                        continue;
                    }
                }
            }
            // remember writable variable with array index
            if (sign == '{') {
                if (recentPart.length() > 0) {
                    String cur = recentPart.toString().trim();
                    if (isNotIn(formulas, cur) && isNotIn(parameters, cur) && !cur.equals("_"))
                        formulas.add(cur);
                    recentPart.delete(0, recentPart.length());
                }
                // Indexed element {name}_{index}: end is the position after the name group and
                // end1 the position after the index group. Trace for "{v}_{1}": end is 3 and end1
                // is 7. The whole "{v}_{1}" is recorded, "v" is recorded from the name part, and
                // the index text is parsed for names. A '{' that is not followed by "_{" is passed
                // over, and its contents are scanned as ordinary characters.
                int end = findClosingIndex("{", expression, "}", i);
                if (end < expression.length() - 1 && expression.startsWith("_{", end)) {
                    String startString = expression.substring(i + 1, end - 1);
                    ObjectList tChain = new ObjectList();

                    // For a name with brackets such as "g[a, b]", bStr is the text between the
                    // first '[' and the last character, "a, b", and the names in it are collected.
                    int begin1 = startString.indexOf("[");
                    String bStr = "";
                    if (begin1 > 0)
                        bStr = startString.substring(begin1 + 1, startString.length() - 1);
                    else
                        bStr = "";

                    if (startString.length() > 0) {
                        tChain = parseExpression(bStr, indicator, function, line, parameters, nameOfParent).getFirst();

                        for (int j=0; j<tChain.size(); j++) {
                            String ts = ((String)tChain.get(j)).trim();
                            if (isNotIn(formulas, ts) && isNotIn(parameters, ts))
                                formulas.add(ts);
                        }
                    }
                    int end1 = findClosingIndex("{", expression, "}", end + 1);
                    // The indexed reference is recorded only when its name part is not a
                    // parameter.
                    if (isNotIn(parameters, expression.substring(i + 1, end - 1).trim())) {
                        for (int j=i; j<end1; j++) {
                            recentPart.append(expression.charAt(j));
                        }
                        String cur = recentPart.toString().trim();
                        if (isNotIn(formulas, cur) && isNotIn(parameters, cur) && !cur.equals("_"))
                            formulas.add(cur);
                        recentPart.delete(0, recentPart.length());
                    }
                    String part1 = expression.substring(i + 1, end - 1);
                    // The bare name is recorded too, unless it equals nameOfParent, so "{x}_{0}"
                    // inside the definition of x does not list "x" on its own. A name part that
                    // starts with '{' is not parsed here.
                    if (!part1.startsWith("{")) {
                        tChain = parseExpression(part1, indicator, function, line, parameters, nameOfParent).getFirst();
                        for (int j=0; j<tChain.size(); j++) {
                            String ts = ((String)tChain.get(j)).trim();
                            if (isNotIn(formulas, ts) && isNotIn(parameters, ts) && !nameOfParent.equalsIgnoreCase(ts))
                                formulas.add(ts);
                        }
                    }
                    // The index text runs from just after "_{" up to end1, so it includes the
                    // closing brace, which only flushes.
                    tChain = parseExpression(expression.substring(end + 2, end1), indicator, function, line, parameters, nameOfParent).getFirst();
                    for (int j=0; j<tChain.size(); j++) {
                        String ts = ((String)tChain.get(j)).trim();
                        if (isNotIn(formulas, ts) && isNotIn(parameters, ts))
                            formulas.add(ts);
                    }
                    // Resumes right after the index group.
                    i = end1 - 1;
                }
            }
            else if (sign == '}') {
                // A closing brace ends the current name.
                if (recentPart.length() > 0) {
                    String cur = recentPart.toString().trim();
                    if (isNotIn(formulas, cur) && isNotIn(parameters, cur) && !cur.equals("_"))
                        formulas.add(cur);
                    recentPart.delete(0, recentPart.length());
                }
            }
            else if (sign == '@') {
                    // The name before '@' is recorded on its own, but recentPart is kept, so the
                    // full name with its period suffix is recorded as well when it ends: "v@5"
                    // yields "v" and "v@5".
                    if (recentPart.length() > 0) {
                        String cur = recentPart.toString().trim();
                        if (isNotIn(formulas, cur) && isNotIn(parameters, cur) && !cur.equals("_"))
                            formulas.add(cur);
                    }
                recentPart.append(sign);
            }
            else {
                    // \component{
                    if (sign == '.' && expression.length() > i+1 && expression.startsWith(component, i+1)) {
                        // A name followed by ".\component{...}" is recorded together with the
                        // suffix, so "x.\component{y}" is one reference. The brace search starts
                        // at the component's '{'.
                        int begin = findClosingIndex("{", expression, "}", i+component.length());
                        if (begin > -1) {
                            recentPart.append(expression.substring(i, begin));
                            String cur = recentPart.toString().trim();
                            if (isNotIn(formulas, cur) && isNotIn(parameters, cur))
                                formulas.add(recentPart.toString());
                            recentPart.delete(0, recentPart.length());
                            i = begin;
                            continue;
                        }
                    }
                    if (sign == '%' && recentPart.length() > 0)
                    {
                        // '%' stays part of the name only when the name followed by '%' is
                        // something IndicatorRegistry can create; otherwise it ends the name like
                        // any other symbol.
                        boolean isF = false;
                        String s = recentPart.toString() + sign;
                        isF = IndicatorRegistry.getInstance().createIndicator(s.toUpperCase(), (byte) 0) != null;
                        if (isF)
                        {
                            recentPart.append(sign);
                            continue;
                        }
                    }
                    // Of the listed characters, only ']' and an unclosed '[' can arrive here, and
                    // they leave the name open. Every other character, such as a space, operator or comma, ends the
                    // current name.
                    if (Character.isLetter(sign) || sign == '[' || sign == ']' || sign == '_') {
                    }
                    else {
                        if (recentPart.length() > 0) {
                            String cur = recentPart.toString().trim();
                            if (isNotIn(formulas, cur) && isNotIn(parameters, cur) && !cur.equals("_"))
                                formulas.add(cur);
                            recentPart.delete(0, recentPart.length());
                        }
                    }
            }
            }
        }
        }
        return pair;
    }

    // returns the position after the bracket that closes the first open bracket found from x, or -1
    // aImage - whether "}" is closing; an escaped \} is then not counted
    private int findClosingIndex(String open, String inLine, String close, int x) {
        // aImage is true only for '}', so the only closing bracket skipped when escaped is \}.
        // Escaped opening braces and every other bracket are always counted.
        boolean aImage = false;
        if (close.equalsIgnoreCase("}"))
            aImage = true;
        x = inLine.indexOf(open, x);
        if (x<0) return -1;
        // Trace for "{a{b}c}" from 0: balance rises to 2 at position 2, falls to 1 at 4 and to 0
        // at 6, so 7 is returned.
        int y = x+1;
        int balance = 1;
        // width and height are the lengths of the opening and closing strings.
        int width = open.length();
        int height = close.length();

        String nextHeaderCoord = "";
        String nextElementCoord = "";
        char prevSign;
        while (y <= inLine.length()-height)
        {
            // An opening string is counted only where both it and a closing string still fit
            // before the end of the line.
            if (y+width <= inLine.length()-height)
                nextHeaderCoord = inLine.substring(y, y+width);
            else
                nextHeaderCoord = "";
            nextElementCoord = inLine.substring(y, y+height);
            // prevSign is the character just before the candidate closing string, used to skip
            // escaped braces.
            prevSign = inLine.charAt(y-1);
            if (!nextHeaderCoord.equals("") && nextHeaderCoord.equals(open))
                balance++;
            if (nextElementCoord.equals(close))
            {
                // Closing strings longer than one character always count.
                if (height > 1)
                    balance--;
                if (height == 1 && !aImage)
                    balance--;
                if (height == 1 && aImage && prevSign != '\\')
                    balance--;
            }
            // Returns the position just past the closing string; callers subtract 1 to reach the
            // bracket itself.
            if (balance == 0)
                return y+height;
            y++;
        }
        // No balancing closing bracket was found.
        return -1;
    }

}
