/*
 * Base comparator for table rows: it casts both objects to RowKey and delegates to compareRows,
 * which reads values from the table model.
 */
package CVS.bots.table.model;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ObjectComparator;

abstract class SortStrategy implements ObjectComparator {
  protected final String column;
  
  protected final SortOrder3 order;
  
  protected final BotsTableModel model;

  public SortStrategy(BotsTableModel model) {
    // Leaves column and order null, for strategies that ignore both, such as the default one.
    this(null, null, model);
  }

  public SortStrategy(String column, SortOrder3 order, BotsTableModel model) {
    this.column = column;
    this.order = order;
    this.model = model;
  }

  public abstract int compareRows(RowKey first, RowKey second);

  public int compare(Object key1, Object key2) {
    return compareRows((RowKey) key1, (RowKey) key2);
  }
}
