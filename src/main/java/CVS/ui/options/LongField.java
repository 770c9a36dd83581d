package CVS.ui.options;

import CVS.ComponentsV2.model.BaseModel;

/**
 * Holds an index and count that are set together; both start at 0.
 */
abstract class LongField extends BaseModel {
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
