/*
 * SortableTable over the given model, with a slot count of 3.
 */
package CVS.positions;

import CVS.ComponentsV2.SortableTable;

import javax.swing.table.TableModel;

public class PositionTable extends SortableTable {
  public PositionTable(TableModel model) {
    super(model);
    setSlotCount(3);
  }
}
