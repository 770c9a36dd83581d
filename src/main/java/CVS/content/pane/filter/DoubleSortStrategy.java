/*
 * Comparator that orders contracts by a numeric column read through model.getDouble; DESCENDING
 * flips the sign of the result.
 */
package CVS.content.pane.filter;

import CVS.ComponentsV2.SortOrder3;
import CVS.monitor.model.MonitorDataModel;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

import java.util.Objects;
import java.util.StringJoiner;

public class DoubleSortStrategy implements ObjectComparator {

  private final String column;

  private final SortOrder3 order;

  private final MonitorDataModel model;

  public DoubleSortStrategy(final String column, final SortOrder3 order,
      final MonitorDataModel model) {
    this.column = column;
    this.order = order;
    this.model = model;
  }

  public int compareContracts(final Contract c1, final Contract c2) {

    try {

      // A null contract counts as NaN.
      double value1 = (c1 == null) ? Double.NaN : model.getDouble(c1, column);
      double value2 = (c2 == null) ? Double.NaN : model.getDouble(c2, column);

      // Objects.equals boxes both values to Double, whose equals treats two NaNs as equal, so two
      // missing values give 0.
      if (Objects.equals(value1, value2)) {
        return 0;
      }
      else if (Double.isNaN(value1)) {
        // A NaN sorts after every number in both orders, because the reversal applies only to the
        // numeric branch below.
        return 1;
      }
      else if (Double.isNaN(value2)) {
        return -1;
      }
      else {
        // For example 1.5 against 2.0 gives -1 ascending and 1 descending.
        int result = Double.compare(value1, value2);

        if (order == SortOrder3.DESCENDING) {
          result = -result;
        }
        return result;
      }
    }
    catch (final Throwable e) {
      // A model error is reported and the pair is treated as equal.
      ErrorReporter.report(e, getClass(),
          "DoubleSortStrategy - compare() - " + c1 + " compared to " + c2);
    }

    return 0;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", DoubleSortStrategy.class.getSimpleName() + "[", "]")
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
