/*
 * Menu action that passes each invocation on to the panel's onModelChanged.
 */
package CVS.timesales;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction
  extends AbstractAction {
   DataTablePanel panel;
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    panel.onModelChanged();
  }
}
