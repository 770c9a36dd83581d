/*
 * Compares rows by a double column value in the chosen direction, placing NaN values last.
 */
package CVS.bots.table.model;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ErrorReporter;

import java.util.Objects;

class DoubleSortStrategy extends SortStrategy {
  public DoubleSortStrategy(String column, SortOrder3 order, BotsTableModel model) {
    super(column, order, model);
  }

  public int compareRows(RowKey o1, RowKey o2) {
    try {
      int result;
      double d1 = (o1 == null) ? Double.NaN : this.model.getDoubleValue(o1, this.column);
      double d2 = (o2 == null) ? Double.NaN : this.model.getDoubleValue(o2, this.column);
      // Double.equals treats two NaNs as equal, so rows without values tie.
      if (Objects.equals(Double.valueOf(d1), Double.valueOf(d2))) {
        result = 0;
      } else if (Double.isNaN(d1)) {
        result = 1;
      } else if (Double.isNaN(d2)) {
        result = -1;
      } else {
        result = Double.compare(d1, d2);
        if (this.order == SortOrder3.DESCENDING)
          result = -result; 
      } 
      return result;
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "DoubleSortStrategy - compare() - " + o1 + " compared to " + o2);
      // Errors are reported and the pair treated as equal, so one failing row does not abort the
      // sort.
      return 0;
    } 
  }
}
