/*
 * Combo box entry for AND or OR. toString supplies the shown label, while value holds the keyword
 * that getSelectedOperator maps back to a LogicalOperator. Equality and hash code use value alone,
 * so two items with the same keyword match whatever their labels.
 */
package CVS.charts.settings;

import java.util.Objects;

class OperatorItem {
  String value;
  private String label;

  public OperatorItem(ConditionPanel ConditionPanel, String value, String label) {
    this.value = value;
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    OperatorItem item = (OperatorItem) o;
    return Objects.equals(getValue(), item.getValue());
  }

  @Override
  public int hashCode() {
    return getValue().hashCode();
  }
}
