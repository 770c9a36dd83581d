/*
 * Comparator for text columns: it reads each contract's value through model.getValueFor and orders
 * the values by their string form.
 */
package CVS.content.pane.filter;

import CVS.ComponentsV2.SortOrder3;
import CVS.monitor.model.MonitorDataModel;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

import java.util.StringJoiner;

public class SortStrategy implements ObjectComparator {

  private final String column;

  private final SortOrder3 order;

  private final MonitorDataModel model;

  public int compareContracts(final Contract c1, final Contract c2) {

    try {
      // A null contract yields a null value.
      final Object value1 = (c1 == null) ? null : model.getValueFor(c1, column);
      final Object value2 = (c2 == null) ? null : model.getValueFor(c2, column);

      // A reference check: the same object, or both null, gives 0.
      if (value1 == value2) {
        return 0;
      }
      else if (value1 == null) {
        // A null value sorts last in both orders, because the reversal applies only to non-null
        // values.
        return 1;
      }
      else if (value2 == null) {
        return -1;
      }
      else {
        // Case-sensitive lexical order on toString, so "Z" sorts before "a" and "10" before "9".
        int result = value1.toString().compareTo(value2.toString());

        if (order == SortOrder3.DESCENDING) {
          result = -result;
        }
        return result;
      }
    }
    catch (final Throwable e) {
      // A model error is reported and the pair is treated as equal.
      ErrorReporter.report(e, getClass(),
          "SortStrategy - compare() - for " + c1 + " and " + c2);
    }

    return 0;
  }

  public SortStrategy(
      final String column,
      final SortOrder3 order,
      final MonitorDataModel model) {
    this.column = column;
    this.order = order;
    this.model = model;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", SortStrategy.class.getSimpleName() + "[", "]")
        .add("column='" + column + "'")
        .add("order=" + order)
        .add("model=" + model)
        .toString();
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareContracts((Contract) o1, (Contract) o2);
  }
}
