/*
 * Gives the quick-entry field focus, but only while the panel's top-level window is active, so a
 * background window does not take focus.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.awt.Window;
import java.util.Objects;

class FocusWindowTask extends RunnableTask {
  final AncestorFocusListener owner;

  FocusWindowTask(AncestorFocusListener focusListener) {
    Objects.requireNonNull(focusListener);
    owner = focusListener;
  }

  @Override
  public void execute() {
    if (owner.view.quickEntryField != null && ((Window)owner.view.getTopLevelAncestor()).isActive()) {
      owner.view.quickEntryField.requestFocus();
    }
  }
}
