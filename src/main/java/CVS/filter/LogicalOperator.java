/*
 * Logical operators; each label is read from the General messages by constant name.
 */
package CVS.filter;

import CVS.i18n.Messages;

public enum LogicalOperator {
    NOT,
    OR,
    AND;

    public String getLabel() {
        return Messages.getMessage("General", toString());
    }
}
