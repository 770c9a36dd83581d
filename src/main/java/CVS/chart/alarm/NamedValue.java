/*
 * A value paired with a display label. toString shows the label, while equality and hashing depend
 * only on the value.
 */
package CVS.chart.alarm;

import java.util.Objects;

class NamedValue {
    private String value, label;

    public NamedValue(ConditionEditor descr, String value, String label) {
        super();
        // The editor is required but not kept.
        Objects.requireNonNull(descr);
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        NamedValue data = (NamedValue) o;
        return Objects.equals(getValue(), data.getValue());
    }

    @Override
    public int hashCode() {
        // hashCode requires a non-null value.
        return getValue().hashCode();
    }

    @Override
    public String toString() {
        return label;
    }
}
