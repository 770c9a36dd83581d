package CVS.ui.options;

import CVS.ComponentsV2.model.BaseTableModel;

/**
 * Table model that knows which rows its ScrollTrackingTable shows: setIndexes receives the first
 * and the last visible row. Holds an index and count that are set together; both start at 0.
 */
public abstract class IndexedSelection extends BaseTableModel {
   private int index;
   private int count;

   public void setIndexes(int index, int count) {
      this.index = index;
      this.count = count;
   }

   public int getIndex() {
      return this.index;
   }

   public int getCount() {
      return this.count;
   }
}
