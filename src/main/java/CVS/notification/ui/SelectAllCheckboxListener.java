package CVS.notification.ui;

import CVS.orderentry2.OrderList;
import CVS.util.ErrorReporter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

// listener that allows the window to trap state
// changes on the "Select all" checkbox in order
// to select, or de-select the message book items.
class SelectAllCheckboxListener implements ItemListener
{
  final FillNotificationWindow window;

  SelectAllCheckboxListener(FillNotificationWindow window){
    Objects.requireNonNull(window);
    this.window = window;
  }

  @Override
  public void itemStateChanged (ItemEvent e )
  {
    try {
      // Checking the box checks every fill; unchecking clears them all.
      boolean state = e.getStateChange() == ItemEvent.SELECTED;
      OrderList fills = window.fillList.getNotifications();
      for (int i=0; i<fills.size(); i++){
        // Assumes the list model holds one ListItem per notification, in the same order.
        ListItem item = (ListItem)window.fillList.getModel().getElementAt(i);
        // if check matches the selection, do nothing. Otherwise
        // set the check to the checkbox state.
        if (state != item.isSelected()){
          item.setSelected(state);
        }
      }
      // Repaint so the check marks show their new state.
      window.repaint();
    }
    catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "SelectAllCheckboxListener - itemStateChanged");
    }
  }
}
