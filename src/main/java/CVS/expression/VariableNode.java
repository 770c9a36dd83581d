/*
 * Holds a named value set by bind and converts it on evaluate into a Boolean, a Double or the raw
 * string, so operator nodes receive typed results.
 */
package CVS.expression;

/**
 * Named leaf whose value arrives only through bind. An unassigned variable evaluates to null.
 */
public class VariableNode implements ExpressionNode {
    private Object name;
    /**
     * This is always null or a space-free String, since bind is its only writer and stores strings
     * alone.
     */
    private Object value;

    public VariableNode(Object name) {
        this.name = name;
    }

    @Override
    public Object evaluate() {
        if(value == null) {
            return value;
        } else if(value instanceof String) {
            // The test is a case-sensitive substring match, but Boolean.valueOf needs the whole
            // string to be true. So untrue yields false, while TRUE skips this branch, fails
            // Double parsing and comes back as the string TRUE.
            if(((String) value).contains(Boolean.toString(true)) ||
                ((String) value).contains(Boolean.toString(false))) {
                return Boolean.valueOf((String) value);
            } else {
                try {
                    return Double.valueOf((String) value);
                } catch(NumberFormatException e) {
                    return value;
                }
            }
        }
        return null;
    }

    @Override
    public void bind(String variable, Object value) {
        if(variable instanceof String) {
            // Name matching ignores case; a null or non-string value is ignored, so an existing
            // value cannot be cleared this way.
            if(variable.equalsIgnoreCase((String) name)
                && value != null && value instanceof String) {
                this.value = ((String) value).replace(" ","");
            }
        }
    }

    @Override
    public String toString() {
        // Prints as name[value], for example order[null] before any bind.
        return name + "["+value+"]";
    }
    
}
