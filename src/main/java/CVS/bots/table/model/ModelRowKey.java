/*
 * Row key for a history entry: the key is the HistoryKey and the row name is its algo id.
 */
package CVS.bots.table.model;

import CVS.H.chart.history.HistoryKey;

public class ModelRowKey extends RowKey {
  private HistoryKey model;

  public ModelRowKey(HistoryKey model) {
    this.model = model;
  }

  public HistoryKey getKey() {
    return this.model;
  }

  public String getName() {
    return this.model.getAlgoId();
  }
}
