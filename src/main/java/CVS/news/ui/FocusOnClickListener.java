/*
 * Moves keyboard focus to the table on each mouse click on the component this listener is attached
 * to.
 */
package CVS.news.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class FocusOnClickListener extends MouseAdapter implements MouseListener {
   final HeadlinesTable table;

   FocusOnClickListener(HeadlinesTable table) {
      super();
      this.table = table;
   }

   @Override
   public void mouseClicked(MouseEvent evt) {
      this.table.requestFocus();
   }
}
