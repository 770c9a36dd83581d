/*
 * Table model for history entries over a PositionTableModel with the history column layout;
 * entries are read by row index and found by key.
 */
package CVS.bots.table.model;

import CVS.bots.table.HistoryColumnTable;
import CVS.ui.positions.PositionTableModel;
import CVS.H.chart.history.HistoryEntry;
import CVS.H.chart.history.HistoryKey;

public class EntryTableModel extends BotsTableModel {
  public EntryTableModel(PositionTableModel data, HistoryColumnTable columns) {
    super(data, columns);
  }

  public HistoryEntry getEntry(int index) {
    // The index is passed to the position model as is, so its bounds rules apply.
    return getData().getPositionAt(index);
  }

  public void addEntry(HistoryKey entry) {
    getData().removeRow(entry);
    fireTableDataChanged();
  }

  public int indexOfEntry(HistoryKey entry) {
    return getData().indexOf(entry);
  }

  public PositionTableModel getData() {
    return (PositionTableModel) this.data;
  }
}
