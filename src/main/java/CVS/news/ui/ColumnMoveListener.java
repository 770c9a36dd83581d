/*
 * Passes each inserted row range straight to the table's autoscroll, first and last row unchanged.
 */
package CVS.news.ui;

class ColumnMoveListener implements RowsListener {
   final HeadlinesTable table;

   ColumnMoveListener(HeadlinesTable table) {
      this.table = table;
   }

   @Override
   public void rowsInserted(int head, int tail) {
      this.table.autoscroll(head, tail);
   }
}
