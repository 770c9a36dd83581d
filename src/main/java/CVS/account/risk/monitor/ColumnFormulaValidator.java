package CVS.account.risk.monitor;

import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.table.TableColumn;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.G.expression.Expression2;
import CVS.util.ErrorReporter;

/**
 * Maps column keys to display names and back, and checks formula text against the numeric,
 * percentage, monetary and custom formula columns.
 */
class ColumnFormulaValidator extends LifecycleObject {

    private AccountColumnModel tableModel;
    private FormulaColumns config;
    private NullSafeHashtable nameByKey, keyByName;

    ColumnFormulaValidator(AccountColumnModel tableModel, FormulaColumns config) {
        super();
        this.tableModel = tableModel;
        this.config = config;
        this.nameByKey = new NullSafeHashtable(tableModel.getColumnCount());
        this.keyByName = new NullSafeHashtable(tableModel.getColumnCount());
        populateMaps();
    }

    @Override
    public void release() {
        // Repeated release is a no-op; afterwards the maps are null and both lookups return null.
        if (this.isReleased2()) {
            return;
        }
        super.release();
        if (this.nameByKey != null) {
            this.nameByKey.clear();
            this.nameByKey = null;
        }
        if (this.keyByName != null) {
            this.keyByName.clear();
            this.keyByName = null;
        }
        this.tableModel = null;
        this.config = null;
    }

    /**
     * Builds the internal maps that will facilitate the mapping between different
     * representations of a column: ID, column name, custom name.
     */
    private void populateMaps() {
        try {
            ObjectList colList = tableModel.getStore();
            for (int i = 0; i < colList.size(); i++) {
                TableColumn temp = (TableColumn) colList.get(i);
                // table contains referential key as well as display values.
                String key = temp.getIdentifier().toString();
                // Only numeric, percentage and monetary columns are mapped; a name from the config
                // overrides the header text.
                if (tableModel.isNumericalColumn(key) || tableModel.isPercentageColumn(key)
                        || tableModel.isMonetaryColumn(key)) {
                    String identifier = "";
                    if (config.contains(key)) {
                        identifier = config.getColumnName(key);
                    } else {
                        identifier = temp.getHeaderValue().toString();
                    }
                    nameByKey.put(key, identifier);
                    keyByName.put(identifier, key);
                }
            }
            // Custom columns are put last, so they replace any table entry with the same key or
            // description. When two columns share a display name, keyByName keeps the later one.
            int size = config.size();
            for (int i = 0; i < size; i++) {
                CustomColumn tempCol = config.getColumnAt(i);
                String key = tempCol.getName();
                String identifier = tempCol.getDescription();
                nameByKey.put(key, identifier);
                keyByName.put(identifier, key);
            }
        } catch (Throwable t) {
            // A failure is reported, not rethrown, and the maps stay partly filled.
            ErrorReporter.report(t, getClass(), "Populate");
        }
    }

    public String getDisplayName(String key) {
        if (nameByKey == null) {
            return null;
        }
        return (String) nameByKey.get(key);
    }

    public String getColumnKey(String displayName) {
        if (keyByName == null) {
            return null;
        }
        return (String) keyByName.get(displayName);
    }

    /**
     * Determines whether the expression can be considered a valid formula.
     * 
     * @param expr The expression to be validated.
     * @return {@code true} if the expression is valid
     */
    public boolean isValidFormula(Expression2 expr) {
        if (expr == null) {
            return false;
        }
        try {
            // Only two-element expressions are inspected; any other size, and any exception,
            // counts as valid.
            if (expr.size() != 2) {
                return true;
            } else {
                // Each variable name is removed wherever it appears; if just "+" or "-" is left,
                // the formula is rejected.
                String textValue = expr.getCanonicalForm();
                // find all possible variables
                Enumeration enm = expr.getNames();
                while (enm.hasMoreElements()) {
                    String temp = (String) enm.nextElement();
                    textValue = textValue.replace(temp, "");
                }
                textValue = textValue.trim();
                if (textValue.equals("+") || textValue.equals("-")) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
        return true;
    }

    /**
     * Applies the same text checks as validateFormula, but to the canonical form, and answers only
     * yes or no; an exception means not acceptable.
     */
    public boolean isAcceptable(String displayName, String key, Expression2 expr) {
        try {
            // the expression must exist
            if (expr == null) {
                return false;
            }
            // an empty form must be flagged.
            if (expr.size() < 1) {
                return false;
            }
            // converts to canonical form for validation.
            String textValue = expr.getCanonicalForm();
            // check for {, }, [ and ] characters
            if (containsBrackets(textValue)) {
                return false;
            }
            // check for balanced quotation marks
            if (!hasBalancedQuotes(textValue)) {
                return false;
            }
            // check for balanced parantheses
            if (!hasBalancedParentheses(textValue)) {
                return false;
            }
            // check for the last entry being a binary operator.
            if (endsWithOperator(textValue)) {
                return false;
            }
            // find all possible variables and check their validity and recursiveness
            if (!allVariablesKnown(expr)) {
                return false;
            }
            if (hasRecursion(displayName, key, expr)) {
                return false;
            }
            return true;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
        return false;
    }

    /**
     * Validates parameters for a formula.
     * 
     * @param displayName The column display name for the column whose formula is
     *            validated.
     * @param key The column key for the column whose formula is validated.
     * @param formula The formula text.
     * @return A string representing the error that occurred, or the canonical form
     *         of the formula if it is valid.
     */
    public String validateFormula(String displayName, String key, String formula) {
        try {
            // Cheap text checks run before parsing, so malformed text never reaches Expression2.
            // The result is either a FormulaError string or the canonical form, and callers must
            // tell these apart.
            if (formula == null || formula.length() < 1) {
                return FormulaError.INVALID_FORMULA.toString();
            }
            // check for {, }, [ and ] characters
            if (containsBrackets(formula)) {
                return FormulaError.INVALID_FORMULA.toString();
            }
            // check for balanced quotation marks
            if (!hasBalancedQuotes(formula)) {
                return FormulaError.MISSING_QUOTATION.toString();
            }
            // check for balanced parantheses
            if (!hasBalancedParentheses(formula)) {
                return FormulaError.MISSING_PARANTHESES.toString();
            }
            // check for the last entry being a binary operator.
            if (endsWithOperator(formula)) {
                return FormulaError.INVALID_FORMULA.toString();
            }
            // convert formula to canonical expression
            Expression2 expr = new Expression2(formula);
            // the empty form must be flagged.
            if (expr.size() < 1) {
                return FormulaError.INVALID_FORMULA.toString();
            }
            // check if columnKey exists in the formula string.
            if (key != null && key.length() > 0) {
                // Plain substring test: the key anywhere in the text, even inside a longer name,
                // is reported as recursion.
                if (formula.contains(key)) {
                    return FormulaError.RECURSION_DETECTED.toString();
                }
            }
            // validate recursion: retrieve all columns dependent upon the
            // displayName column
            HashSet dependentColumns = config.findDependents(displayName);

            Enumeration enm = expr.getNames();
            while (enm.hasMoreElements()) {
                String name = (String) enm.nextElement();
                // Names shorter than two characters cannot hold the surrounding quotes stripped
                // below.
                if (name.length() < 2)
                    return FormulaError.INVALID_VARIABLE.toString();
                // must be delimited by quotes "" on both sides
                if (!name.startsWith("\"") || !name.endsWith("\"")) {
                    return FormulaError.INVALID_VARIABLE.toString();
                }
                if (!isValidColumnName(name)) {
                    return FormulaError.INVALID_COLUMN_NAME.toString();
                }
                // The lookup drops the first and last characters, so "Equity" in quotes becomes
                // Equity.
                String innerKey = (String) keyByName.get(name.substring(1, name.length() - 1));
                if (innerKey != null) {
                    // Recursion is only checked for columns held in the config.
                    if (config.contains(innerKey)) {
                        // if the column with the name considered exists in the config
                        if (dependentColumns.contains(innerKey)) {
                            return FormulaError.RECURSION_DETECTED.toString();
                        }
                    }
                }
            }
            String canonical = expr.getCanonicalForm();
            expr.release();
            return canonical;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
        return FormulaError.INVALID_FORMULA.toString();
    }

    /**
     * Trailing whitespace is ignored, so "A + " counts as ending with an operator; null returns
     * false.
     */
    private boolean endsWithOperator(String text) {
        if (text == null) {
            return false;
        }
        text = text.trim();
        if (text.endsWith("+") || text.endsWith("-") || text.endsWith("*")
                || text.endsWith("/")) {
            return true;
        }
        return false;
    }

    /**
     * Not null-safe; validateFormula rules out null before calling it.
     */
    private boolean containsBrackets(String text) {
        if (text.contains("[") || text.contains("]") || text.contains("{")
                || text.contains("}")) {
            return true;
        }
        return false;
    }

    /**
     * Determines whether all the variables identified within the expression are
     * known variables to the application.
     * 
     * @param expression the parsed formula
     * @return {@code true} if all the variables are known.
     */
    private boolean allVariablesKnown(Expression2 expression) {
        Enumeration enm = expression.getNames();
        while (enm.hasMoreElements()) {
            if (!isKnownColumn((String) enm.nextElement())) {
                return false;
            }
        }
        return true;
    }

    private boolean hasRecursion(String displayName, String key, Expression2 expression) {
        try {
            // validate recursion: retrieve all columns dependent upon the
            // displayName column
            HashSet dependentColumns = config.findDependents(displayName);
            // if no dependent columns are present the recurision check is skipped.
            if (dependentColumns.size() == 0) {
                // With no dependents, both checks are skipped, including the key check below.
                return false;
            }
            // validate recursion between the named (built by name) columns
            Enumeration enm = expression.getNames();
            while (enm.hasMoreElements()) {
                String identifier = (String) enm.nextElement();
                if (dependentColumns.contains(identifier)) {
                    return true;
                }
            }
            // validate recursion (built by key) columns.
            if (expression.getCanonicalForm().contains(key)) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Has recursion");
        }

        return false;
    }

    /**
     * Looks the name up in nameByKey, so it must equal a column key, not a display name.
     */
    private boolean isKnownColumn(String displayName) {
        // check if there is such a column in the table
        if (getDisplayName(displayName) != null) {
            return true;
        }
        return false;
    }

    private boolean isValidColumnName(String displayName) {
        // check if there is such a column in the table
        if (displayName == null || displayName.length() < 2) {
            return false;
        } else {
            // Strips the surrounding quotes, e.g. "Equity" in quotes becomes Equity, and requires
            // a matching display name.
            if (getColumnKey(displayName.substring(1, displayName.length() - 1)) == null) {
                return false;
            }
            return true;
        }
    }

    private boolean hasBalancedQuotes(String text) {
        if (text == null || text.length() < 1) {
            return false;
        }
        // Empty text fails; otherwise only an even count is needed, so "A" + "B fails with three
        // quotes.
        int quoteInstances = 0;
        char[] textAsArray = text.toCharArray();
        for (char tempChar : textAsArray) {
            if (tempChar == '\"') {
                quoteInstances += 1;
            }
        }
        if (quoteInstances % 2 == 0) {
            return true;
        }
        return false;
    }

    private boolean hasBalancedParentheses(String text) {
        if (text == null || text.length() < 1) {
            return false;
        }

        // Only the counts are compared, not their order, so ")(" passes; empty text fails.
        int numOpenParanth = 0;
        int numClosedParanth = 0;
        char[] textAsCharArray = text.toCharArray();

        for (char temp : textAsCharArray) {
            if (temp == '(') {
                numOpenParanth++;
            } else if (temp == ')') {
                numClosedParanth++;
            }
        }
        if (numOpenParanth == numClosedParanth) {
            return true;
        } else {
            return false;
        }
    }

}
