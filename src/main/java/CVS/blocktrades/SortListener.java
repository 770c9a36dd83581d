/*
 * Turns the three sort slots of the table into a BlockTradeComparator for the filter editor's
 * model, filling gaps with a descending sort by time.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.listener.RecordListener;

/**
 * Applies the sort order chosen in the table header to the filter model.
 */
class SortListener implements RecordListener {
   final FilterPanel owner;

   SortListener(FilterPanel data) {
      owner = data;
   }

   @Override
   public void onRecord(SortableTable t) {
      String prime = t.getSlotColumn(ColumnSlot.FIRST);
      String second = t.getSlotColumn(ColumnSlot.SECOND);
      String third = t.getSlotColumn(ColumnSlot.THIRD);
      SortOrder3 firstOrder = t.getSlotOrder(ColumnSlot.FIRST);
      SortOrder3 secondOrder = t.getSlotOrder(ColumnSlot.SECOND);
      SortOrder3 thirdOrder = t.getSlotOrder(ColumnSlot.THIRD);
      // without any sort column, sort descending by time
      if ((prime == null) && (second == null) && (third == null)) {
         prime = "Time";
         firstOrder = SortOrder3.DESCENDING;
      }
      // Column names with no order still count as unsorted: if all three orders are UNSORTED, the
      // first slot becomes Time descending.
      if (firstOrder.equals(SortOrder3.UNSORTED) && secondOrder.equals(SortOrder3.UNSORTED) && thirdOrder.equals(SortOrder3.UNSORTED)) {
         prime = "Time";
         firstOrder = SortOrder3.DESCENDING;
      }
      // fill free slots with a descending sort by time
      if (thirdOrder.equals(SortOrder3.UNSORTED) && !prime.equals("Time")) {
         // Example: Price ascending in the first slot with the other two unsorted becomes Price
         // ascending, then Time descending, then Time descending. When the first slot is already
         // Time, the slots stay as they are.
         if (secondOrder.equals(SortOrder3.UNSORTED)) {
            second = "Time";
            secondOrder = SortOrder3.DESCENDING;
         }
         third = "Time";
         thirdOrder = SortOrder3.DESCENDING;
      }
      BlockTradeComparator cmp = new BlockTradeComparator(prime, second, third, firstOrder, secondOrder, thirdOrder);
      // The comparator is applied only when the filter editor and its model exist; otherwise this
      // sort change is dropped.
      if ((owner.filterView != null) && (owner.filterView.getModel() != null)) {
         owner.filterView.getModel().setSettings(cmp);
      }
   }
}
