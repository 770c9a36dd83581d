/*
 * Sends both string actions and check toggles to the editor's updateEnabledStates, ignoring the
 * command text and the checked flag, so either kind of event triggers the same update.
 */
package CVS.orderentry.settings;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ActionForwarder
  implements StringActionListener, CheckListener
{
  final PlaceOrderQuantityEditor delegate;
  
  ActionForwarder(PlaceOrderQuantityEditor editor)
  {
    Objects.requireNonNull(editor);delegate = editor;
  }
  
  @Override
  public void checkPerformed(String command, boolean checked)
  {
    delegate.updateEnabledStates();
  }
  
  @Override
  public void actionPerformed(String command)
  {
    delegate.updateEnabledStates();
  }
}
