package CVS.news.ui;

import CVS.quotes.AbstractDataset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * The context menu of a HeadlinesTable, applied to the selected headline: "Mark as Read" shows it
 * plain, "Mark as Unread" bold again, and "Hide" takes it out of the list.
 */
class ContextMenuListener implements ActionListener {
   final HeadlinesTable table;

   ContextMenuListener(HeadlinesTable table) {
      Objects.requireNonNull(table);
      this.table = table;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      AbstractDataset headline = this.table.getSelectedHeadline();
      if(headline == null) {
         return;
      }
      Object source = e.getSource();
      if(source == this.table.markReadItem) {
         this.table.rowFlags.put(headline, Boolean.TRUE);
      } else if(source == this.table.markUnreadItem) {
         this.table.rowFlags.put(headline, Boolean.FALSE);
      } else if(source == this.table.hideItem) {
         this.table.rowFlags.remove(headline);
         this.table.headlineModel.removeItem(headline);
      }
      this.table.repaint();
   }
}
