/*
 * Column header tied to the table's filter manager that keeps column order fixed by disallowing
 * drag reordering.
 */
package CVS.E.chartprices.table;

import CVS.ComponentsV2.SortableTable;
import CVS.G.condition.FilterManager;
import ui.table.header.ColumnHeaderTable;

public class PricesTableHeader extends ColumnHeaderTable {

  public PricesTableHeader(SortableTable table, FilterManager filterManager) {
    super(table, filterManager);
    this.setReorderingAllowed(false);
  }
}
