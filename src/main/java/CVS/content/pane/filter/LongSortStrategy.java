/*
 * Comparator that orders contracts by a size column read through model.getSizeValue; DESCENDING
 * flips the sign.
 */
package CVS.content.pane.filter;

import CVS.ComponentsV2.SortOrder3;
import CVS.monitor.model.MonitorDataModel;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

import java.util.StringJoiner;

public class LongSortStrategy implements ObjectComparator {

  private final String column;

  private final SortOrder3 order;

  private final MonitorDataModel model;

  public LongSortStrategy(

      final String column,
      final SortOrder3 order,
      final MonitorDataModel model) {
    this.column = column;
    this.order = order;
    this.model = model;
  }

  public int compareContracts(final Contract c1, final Contract c2) {

    try {
      // A null contract counts as size 0, so it ties with a real zero instead of sorting last.
      long value1 = (c1 == null) ? 0 : model.getSizeValue(c1, column);
      long value2 = (c2 == null) ? 0 : model.getSizeValue(c2, column);

      if (value1 == value2) {
        return 0;
      }
      else {
        // For example 100 against 250 gives -1 ascending and 1 descending.
        int result = Long.compare(value1, value2);

        if (order == SortOrder3.DESCENDING) {
          result = -result;
        }
        return result;
      }
    }
    catch (final Throwable e) {
      // A model error is reported and the pair is treated as equal.
      ErrorReporter.report(e, getClass(),
          "LongSortStrategy - compare() - " + c1 + " compared to " + c2);
    }

    return 0;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", LongSortStrategy.class.getSimpleName() + "[", "]")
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
