package CVS.chartmonitor;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * Stores a logical expression and a descriptive label.
 */
public class FileUtils {
    /** The static descriptive label. */
    private String    label;

    /** The expression that determines the condition. */
    private RuleNode rule;

    /** The cached string representation. */
    private String cachedString;

    /** The label used in the string representation. */
    protected String displayLabel;

    /**
     * Creates a new labeled expression.
     *
     * @param label the descriptive label
     * @param rule the qualifying expression
     */
    public FileUtils(String label, RuleNode rule) {
        this.label  = label;
        this.rule      = rule;

        // displayLabel starts equal to label. Subclasses can override getDisplayLabel to change
        // the printed label, which also changes equality and hash.
        this.displayLabel = label;
    }

    /**
     * Returns the label associated with this expression.
     *
     * @return the descriptive label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the rule associated with the expression.
     *
     * @return the logical rule
     */
    public RuleNode getRule() {
        return rule;
    }

    /**
     * Creates a string representation of this expression.
     *
     * @return the formatted string
     */
    public String toString() {
        // The text is built once and cached, so later changes to the rule are not reflected. If
        // building fails, the error is reported, null is returned, and the next call tries again.
        if (cachedString == null) {
            StringBuilder builder = StringBuilderPool.borrow();

            try {
                ObjectList list = new ObjectList(2);
                collect(rule, list);
                builder.append('[');
                builder.append(getDisplayLabel());
                builder.append(',');

                // For example, label L with one compound node gives "[L, <left> <op> <right>]",
                // with one space before each term.
                for (int i = 0; i < list.size(); i++) {
                    String term = (String) list.get(i);
                    builder.append(' ');
                    builder.append(term);
                }

                builder.append(']');
                list.release();
                cachedString = builder.toString();
            } catch (Throwable ex) {
                ErrorReporter.report(ex, this.getClass(), "");
            }

            // Runs on both paths, because the catch block swallows the failure.
            StringBuilderPool.recycle(builder);
        }

        return cachedString;
    }

    protected String getDisplayLabel() {
        return displayLabel;
    }

    /**
     * Builds up a list of the complex parts of an expression.
     *
     * @param node the portion of the rule to use now
     * @param list the current items collected
     */
    private void collect(RuleNode node, ObjectList list) {
        // A node holding a single comparison is a leaf. Otherwise both children and the operator
        // must be present, and they are listed in order.
        if (node.getSingle() != null) {
            list.add(node.getSingle().toString());
        } else {
            collect(node.getLeft(), list);
            list.add(node.getOperator().toString());
            collect(node.getRight(), list);
        }
    }

    /**
     * Produces the hash code for this labeled expression.
     *
     * @return the int hash code
     */
    public int hashCode() {
        // Consistent with equals because both use toString. hashCode throws if formatting has
        // failed and toString returned null.
        return toString().hashCode();
    }

    /**
     * Compares two labeled expressions by their string representations.
     * 
     * @param obj the object to which to compare
     *
     * @return true if the other object is a labeled expression with the
     *         same string representation
     */
    public boolean equals(Object obj) {
        try {
            if (this == obj) {
                return true;
            } else if (! (obj instanceof FileUtils)) {
                return false;
            } else {
                // Any failure while formatting, including a null string on this side, counts as
                // not equal.
                return this.toString().equals(obj.toString());
            }
        } catch (Throwable ex) {
            return false;
        }
    }
}
