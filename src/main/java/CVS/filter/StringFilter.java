/*
 * Matches string values by the first route that applies. It compares numerically when both the
 * filter text and the value parse as int. Otherwise it uses a regex full match in regex mode, and
 * failing both, a text comparison lowercased unless case-sensitive. The comparison text, compiled
 * pattern and integer value are all derived once in the constructor.
 */
package CVS.filter;

/**
 * Filters string values. Text that parses as an integer is
 * also compared numerically. <br>
 */
public class StringFilter extends AbstractFilter {
    private String text;
    private String lowerText;
    private java.util.regex.Pattern regex;
    private boolean caseSensitive;
    private boolean regexMode;
    private boolean numeric;
    private int numericValue;

    public StringFilter(FilterField field, Operator op, String text,
                        boolean caseSensitive, boolean useRegex) {
        super(field, op);
        this.caseSensitive = caseSensitive;
        this.regexMode = useRegex;
        this.text = text;
        // lowerText is the form that values are compared against, so case folding happens once
        // here rather than per row.
        if (caseSensitive)
            lowerText = text;
        else
            lowerText = text.toLowerCase();
        // The text is compiled even when regex mode is off, so text that is not a valid pattern
        // makes the constructor throw PatternSyntaxException.
        regex = java.util.regex.Pattern.compile(text);

        // integer text is also compared numerically
        try {
            this.numericValue = Integer.parseInt(text);
            numeric = true;
        } catch (NumberFormatException caught) {
            // may not be a number
        }
    }

    @Override
    public boolean matches(Object value) {
        // A null value matches only under NEQ.
        if (value == null) {
            if (getOperator() == Operator.NEQ)
                return true;
            return false;
        }

        // The caller should be checking that the value implements
        // the correct interface and call us with this type
        String val = (String) value;

        // try an integer comparison first
        if (numeric) {
            try {
                int x = Integer.parseInt(val);
                // A numeric compare overrides text order: with text "10", the value "9" is LT.
                // BEGINS and CONTAINS leave this switch, and so does a value that is not an int,
                // so both fall through.
                switch (getOperator()) {
                case EQ:
                    return x == numericValue;
                case NEQ:
                    return x != numericValue;
                case LT:
                    return x < numericValue;
                case LE:
                    return x <= numericValue;
                case GE:
                    return x >= numericValue;
                case GT:
                    return x > numericValue;
                }
            } catch (NumberFormatException nfex) {
            }
        }

        if (regexMode) {
            java.util.regex.Matcher matcher = regex.matcher(val);
            // In regex mode EQ, GE and LE require a full match, and every other operator, CONTAINS
            // included, requires no full match.
            if (getOperator() == Operator.EQ ||
                getOperator() == Operator.GE ||
                getOperator() == Operator.LE)
                return matcher.matches();

            return !matcher.matches();
        }

        // When case-sensitive, lowerText equals the original text, so leaving val unchanged keeps
        // the comparison consistent.
        if (!caseSensitive)
            val = val.toLowerCase();

        switch (getOperator()) {
        case EQ:
            return val.equals(lowerText);
        case NEQ:
            return !val.equals(lowerText);
        case LT:
            return val.compareTo(lowerText) < 0;
        case LE:
            return val.compareTo(lowerText) <= 0;
        case GE:
            return val.compareTo(lowerText) >= 0;
        case GT:
            return val.compareTo(lowerText) > 0;
        case BEGINS:
            return val.startsWith(lowerText);
        case CONTAINS:
            return val.contains(lowerText);
        }
        // Reached only by operators outside the switch; they behave as EQ.
        return val.equals(lowerText);
    }

    @Override
    public String toString() {
        return "[" + getField().toString() + "] " +
            getOperator() + " " + "\"" + text + "\"";
    }

}
