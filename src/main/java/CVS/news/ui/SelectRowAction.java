/*
 * On refresh, marks the headline in the selected row as true in the table's rowFlags and repaints.
 * With no selection (row -1) or no headline for the row, nothing changes.
 */
package CVS.news.ui;

import CVS.quotes.AbstractDataset;

class SelectRowAction implements Refreshable {
   final HeadlinesTable table;

   SelectRowAction(HeadlinesTable table) {
      this.table = table;
   }

   @Override
   public void refresh() {
      int selrow = this.table.getSelectedRow();
      if(selrow >= 0) {
         AbstractDataset headline = this.table.getHeadline(selrow);
         if(headline != null) {
            this.table.rowFlags.put(headline, Boolean.TRUE);
            this.table.repaint();
         }
      }

   }
}
