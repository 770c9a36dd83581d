/*
 * Task that sets the first column's preferred width to the parent's width minus the second
 * column's preferred width.
 */
package CVS.news.ui;

import CVS.util.RunnableTask;

class ColumnWidthTask extends RunnableTask {
   final HeadlinesTable table;

   ColumnWidthTask(HeadlinesTable table) {
      super();
      this.table = table;
   }

   // gives the first column all width the second column leaves free
   @Override
   protected void execute() {
      int column = 1;
      // Does nothing while there is no second column or no parent. For example, a parent 500 wide
      // and a second column of 120 give the first column 380.
      if(column < this.table.getTableHeader().getColumnModel().getColumnCount() && this.table.getParent() != null) {
         int statusWidth = this.table.getTableHeader().getColumnModel().getColumn(column).getPreferredWidth();
         int headlineWidth = this.table.getParent().getWidth() - statusWidth;
         this.table.getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(headlineWidth);
      }
   }
}
