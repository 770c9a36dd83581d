/*
 * Mouse adapter whose click handler tests for a double click of the primary button.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;

class AccountMouseListener
   extends MouseListenerAdapter
{
   @Override
   public void handleClicked(MouseEvent event) {
      if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2) {
      }
   }
}
