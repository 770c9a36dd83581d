/*
 * Reacts to a click on the column whose name equals the localized "Timestamp". The table is
 * refreshed, and if it is visible with a non-empty visible area, the header is highlighted only
 * when the last headline is out of view. Clicks on other columns do nothing.
 */
package CVS.news.ui;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.i18n.Messages;

import java.awt.event.MouseEvent;

class TimestampSortListener extends MouseListenerAdapter {
   final HeadlinesTable table;

   TimestampSortListener(HeadlinesTable table) {
      super();
      this.table = table;
   }

   @Override
   public void handleClicked(MouseEvent evt) {
      // The column is found from the click's x position in the column model.
      String columnName = this.table.getColumnName(this.table.getColumnModel().getColumnIndexAtX(evt.getX()));
      if(columnName.equals(Messages.getMessage("News", "Timestamp"))) {
         this.table.refresh();
         if(this.table.isVisible() && !this.table.getVisibleRect().isEmpty()) {
            boolean flag = !this.table.isLastHeadlineVisible();
            this.table.setHeaderHighlight(flag);
         }
      }

   }
}
