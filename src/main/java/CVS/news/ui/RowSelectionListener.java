package CVS.news.ui;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Tells the headline listeners of a HeadlinesTable about the newly selected row, once the
 * selection has settled.
 */
class RowSelectionListener implements ListSelectionListener {
   final HeadlinesTable table;

   RowSelectionListener(HeadlinesTable table) {
      Objects.requireNonNull(table);
      this.table = table;
   }

   @Override
   public void valueChanged(ListSelectionEvent e) {
      if(!e.getValueIsAdjusting()) {
         this.table.activateSelected(this.table.updater);
      }
   }
}
