/*
 * Pairs a key with a display label: toString shows the label, while equals and hashCode use only
 * the key, so two items with equal keys but different labels count as the same item.
 */
package CVS.chart;

import java.util.Objects;

class ContractItem {
    private String key;
    private String label;

    public ContractItem(NewChartDialog owner, String key, String label) {
        Objects.requireNonNull(owner);
        this.key = key;
        this.label = label;
    }

    public String toString() {
        return label;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || (getClass() != o.getClass())) {
            return false;
        }

        ContractItem that = (ContractItem)o;

        return Objects.equals(getKey(), that.getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }
}
