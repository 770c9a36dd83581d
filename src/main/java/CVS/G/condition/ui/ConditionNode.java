/*
 * Holds one parsed condition for the condition dialog: its connector code, its display text, and
 * the attribute, value, operator text and value type it came from. Its setters rewrite the display
 * text in place.
 */
package CVS.G.condition.ui;

import CVS.util.filter.manager.expression.ValueType;

import java.util.Objects;

class ConditionNode {

    /**
     * 1 for AND, 0 for OR and -1 for the first condition of a group, as set by
     * FilterConditionDialog.parseExpression.
     */
    int operator;
    String expression;
    String value;
    String attribute;
    /**
     * Operator text taken from the token's subtype expression.
     */
    String rawValue;
    ValueType valueType;

    public ConditionNode(FilterConditionDialog owner, int operator, String expression, String attribute, String value, String rawValue, ValueType valueType) {
        // The owner is only checked for null and is not stored.
        Objects.requireNonNull(owner);

        this.attribute = attribute;
        this.value = value;
        this.operator = operator;
        this.expression = expression;
        this.rawValue = rawValue;
        this.valueType = valueType;
    }

    public void setValue(String newValue) {
        // Null or empty input is ignored. Without a prior value, the new one is appended and
        // quoted by type; otherwise the last occurrence of the old value in the expression is
        // replaced.
        if (newValue != null && !newValue.equals("")) {
            if (value == null) {
                if (newValue != null) {
                    if (valueType == ValueType.STRING) {
                        expression = expression + "'" + newValue + "'";
                    } else if (ValueType.usesBraces(valueType)) {
                        expression = expression + "{" + newValue + "}";
                    } else {
                        expression = expression + newValue;
                    }
                }
            } else if (newValue != null) {
                // Example: expression "[Price] > 10", value "10" and new value "20" give "[Price]
                // > 20". If the old value is not found, the text stays the same but the value
                // still changes.
                int index = expression.lastIndexOf(value);
                if (index >= 0) {
                    expression = expression.substring(0, index) + newValue + expression.substring(index + value.length());
                }
            }

            value = newValue;
        }
    }

    public void setRawValue(String newRawValue) {
        // Every occurrence is replaced, not only the last. For example, "[A] = 'x'" with raw value
        // "=" and new value ">" gives "[A] > 'x'".
        expression = expression.replace(rawValue, newRawValue);
        rawValue = newRawValue;
    }

    @Override
    public String toString() {
        return expression;
    }

}
