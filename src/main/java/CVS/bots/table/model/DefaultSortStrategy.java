/*
 * Orders rows by the table model's sort key, with no column or direction.
 */
package CVS.bots.table.model;

import CVS.util.ErrorReporter;

class DefaultSortStrategy extends SortStrategy {
  public DefaultSortStrategy(BotsTableModel model) {
    super(model);
  }

  // rows with the larger sort key come first
  public int compareRows(RowKey o1, RowKey o2) {
    int result = 0;
    try {
      // A null key counts as 0, e.g. keys 200 and 100 give -1 so 200 sorts first; a thrown error
      // is reported and the pair treated as equal.
      long key1 = (o1 == null) ? 0L : this.model.getSortKey(o1);
      long key2 = (o2 == null) ? 0L : this.model.getSortKey(o2);
      if (key1 == key2)
        return 0; 
      result = Long.compare(key2, key1);
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "DefaultSortStrategy - compare() - " + o1 + " compared to " + o2);
    } 
    return result;
  }
}
