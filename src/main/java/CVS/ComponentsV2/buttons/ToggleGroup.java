package CVS.ComponentsV2.buttons;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.listener.ToggleListener;
import CVS.util.ErrorReporter;

import java.util.Vector;

/**
 * Allows aggregating multiple buttons into an exclusively mutual set of
 * components. That is no two buttons may be toggled at one time. The group
 * receives toggle notifications from all buttons added to it, and deligates
 * the appropriate action.
 * */
public class ToggleGroup {

  /**
   * When false, the group refuses to let its last selected button be switched off.
   */
  private boolean allowEmpty;

  // The list of buttons in the group.
  private ObjectList buttons;

  // The listeners of the group.
  private Vector listeners;

  // The button forwarder that receives all state change requests from the set
  // of buttons.
  private ToggleForwarder listener;

  /**
   * Creates the group with an option to allow empty selections.
   * 
   * @param allowEmptySelection
   *          If true then allow no components to be selected.
   */
  public ToggleGroup(boolean allowEmptySelection) {
    allowEmpty = allowEmptySelection;
    listener = new ToggleForwarder(this);
    buttons = new ObjectList(1);
    listeners = new Vector(1);
  }

  /**
   * Creates the group and enables empty selections.
   */
  public ToggleGroup() {
    this(true);
  }

  /**
   * Adds a button to the group, which exludes the possibility to select more
   * than one at a time.
   * 
   * @param button
   *          The toggle button to add.
   */
  public void add(ToggleActionSource button) {
    button.removeStateListener(listener);
    buttons.removeIdentity(button);
  }

  /**
   * Ensures that only one button is toggled.
   * 
   * @param caption
   *          The caption of the component that was toggled.
   * @param toggle
   *          The state of the component being toggled on or off.
   */
  final void onToggle(String caption, boolean toggle) {
    // Buttons are matched by action command, so commands must be unique within the group. Only the
    // first other selected button is cleared.
    if (toggle) {
      for (int i = 0; i < buttons.size(); ++i) {
        ToggleActionSource toggler = (ToggleActionSource) buttons.get(i);
        if (toggler.getActionCommand2().equals(caption)) {
          // Skip the button that was just toggled.
          continue;
        }

        if (toggler.isSelected2()) {
          toggler.setSelected2(false);
          break;
        }
      }
    } else if (!allowEmpty) {
      boolean other = false;
      ToggleActionSource self = null;

      for (int i = 0; i < buttons.size(); ++i) {
        ToggleActionSource cvsButton = (ToggleActionSource) buttons.get(i);
        if (cvsButton.getActionCommand2().equals(caption)) {
          self = cvsButton;
        }
        if (cvsButton.isSelected2()) {
          other = true;
        }
      }

      // We must have one selected...
      if (!other && self != null) {
        // Returns early, so group listeners never hear the refused switch-off.
        self.setSelected2(true);
        return;
      }
    }

    // Listeners hear every accepted change, on or off.
    fireToggled(caption, toggle);
  }

  /**
   * Notifies all of the internal listeners that the state has been toggled.
   * Failed notifications will generate an error, although it will not effect
   * any further calls.
   */
  protected void fireToggled(String caption, boolean toggle) {
    // Notify all listeners that we have been toggled.
    for (int i = 0; i < listeners.size(); ++i) {
      ToggleListener l = (ToggleListener) listeners.elementAt(i);
      try {
        l.onToggle(caption, toggle);
      } catch (Exception exp) {
        ErrorReporter.report(exp, this.getClass(), "ComponentsV2/Buttons/CVSTogleGroup - toglePerformed:" + caption);
      }
    }
  }

}
