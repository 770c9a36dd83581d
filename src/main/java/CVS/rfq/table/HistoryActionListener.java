package CVS.rfq.table;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.listener.RecordListener;

/** Called back when the user changed a sorting column
 */
class HistoryActionListener implements RecordListener {
   /** The pane whose model gets the new row order
    */
   final HistoryPane history;
   
   /** Create a listener for sorting columns
    * @param table The container of this listener
    */
   HistoryActionListener(HistoryPane table){
      history = table;
   }
   
   /** {@inheritDoc}
    */
   @Override
   public void onRecord(SortableTable record){
      // A new comparator is built on every change from the three sort slots, taken in FIRST,
      // SECOND, THIRD order, and it replaces the model's current one.
      String firstColumn = record.getSlotColumn(ColumnSlot.FIRST);
      String secondColumn = record.getSlotColumn(ColumnSlot.SECOND);
      String thirdColumn = record.getSlotColumn(ColumnSlot.THIRD);
      SortOrder3 firstOrdering = record.getSlotOrder(ColumnSlot.FIRST);
      SortOrder3 secondOrdering = record.getSlotOrder(ColumnSlot.SECOND);
      SortOrder3 thirdOrdering = record.getSlotOrder(ColumnSlot.THIRD);
      RowComparator comparator = new RowComparator(firstColumn, secondColumn, thirdColumn, firstOrdering, secondOrdering, thirdOrdering);
      history.model.setRowComparator(comparator);
   }
}
