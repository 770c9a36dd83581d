package CVS.news.ui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Mouse and keys on a HeadlinesTable: a double click or Enter actions the selected headline, the
 * popup trigger selects the row under the pointer and shows the context menu. While enabled is
 * false the table ignores selection changes.
 */
class RowMouseHandler extends MouseAdapter implements KeyListener {
   final HeadlinesTable table;
   boolean enabled = true;

   RowMouseHandler(HeadlinesTable table) {
      Objects.requireNonNull(table);
      this.table = table;
   }

   @Override
   public void mouseClicked(MouseEvent e) {
      if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
         this.table.fireSelectedActioned();
      }
   }

   @Override
   public void mousePressed(MouseEvent e) {
      if(e.isPopupTrigger()) showMenu(e);
   }

   @Override
   public void mouseReleased(MouseEvent e) {
      if(e.isPopupTrigger()) showMenu(e);
   }

   @Override
   public void keyPressed(KeyEvent e) {
      if(e.getKeyCode() == KeyEvent.VK_ENTER) {
         this.table.fireSelectedActioned();
         e.consume();
      }
   }

   @Override
   public void keyTyped(KeyEvent e) {
   }

   @Override
   public void keyReleased(KeyEvent e) {
   }

   private void showMenu(MouseEvent e) {
      int row = this.table.rowAtPoint(e.getPoint());
      if(row >= 0) {
         this.table.setRowSelectionInterval(row, row);
      }
      // The menu is built on first use; without a host pane there is none.
      this.table.buildContextMenu();
      if(this.table.contextMenu != null) {
         this.table.contextMenu.show(this.table, e.getX(), e.getY());
      }
   }
}
