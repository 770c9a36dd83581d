/*
 * Compares rows by a long column value, flipping the result for descending order; a null row key
 * counts as 0.
 */
package CVS.bots.table.model;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ErrorReporter;

import java.util.StringJoiner;

class LongSortStrategy extends SortStrategy {
  public LongSortStrategy(String column, SortOrder3 order, BotsTableModel model) {
    super(column, order, model);
  }

  public int compareRows(RowKey o1, RowKey o2) {
    try {
      int result;
      long l1 = (o1 == null) ? 0L : this.model.getLongValue(o1, this.column);
      long l2 = (o2 == null) ? 0L : this.model.getLongValue(o2, this.column);
      if (l1 == l2) {
        result = 0;
      } else {
        // E.g. 5 against 9 gives -1 ascending and 1 descending; with the bots data model every
        // value is -1, so all rows tie.
        result = Long.compare(l1, l2);
        if (this.order == SortOrder3.DESCENDING)
          result = -result; 
      } 
      return result;
    } catch (Throwable e) {
      // Errors are reported and the pair treated as equal, so one failing row does not abort the
      // sort.
      ErrorReporter.report(e, getClass(), "LongSortStrategy - compare() - " + o1 + " compared to " + o2);
      return 0;
    } 
  }

  /**
   * Shows column, order and the model's own string form when the strategy is printed.
   */
  public String toString() {
    return (new StringJoiner(", ", LongSortStrategy.class.getSimpleName() + "[", "]"))
      .add("column='" + this.column + "'")
      .add("order=" + this.order)
      .add("model=" + this.model)
      .toString();
  }
}
