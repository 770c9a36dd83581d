/*
 * Two-button bar with Cancel and Next whose labels come from message keys. A KeyboardManager binds
 * Escape and Enter to the same action names. Each listener is registered on both the buttons and
 * the keyboard manager, so it receives the same "Cancel" or "Next" string whether a button is
 * clicked or a key is pressed.
 */
package CVS.mdp.wizard;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

class NavigationPanel extends ControlPane {
   private KeyboardManager buttonBar;

   public NavigationPanel(int width, int height) {
      // Only the label keys vary; the action names stay "Cancel" and "Next" whatever keys are
      // passed.
      this(width, height, "Cancel", "Next");
   }

   public NavigationPanel(int width, int height, String cancelKey, String nextKey) {
      super(width, height);
      this.addTextButton("Cancel", Messages.getMessage("General", cancelKey));
      this.addTextButton("Next", Messages.getMessage("General", nextKey));
      this.buttonBar = new KeyboardManager(this);
      // Escape triggers Cancel, Enter triggers Next.
      this.buttonBar.registerAction(new KeyActionDescriptor("Cancel", 27), 2);
      this.buttonBar.registerAction(new KeyActionDescriptor("Next", 10), 2);
      this.onAction();
   }

   @Override
   public void dispose() {
      this.buttonBar.release();
      super.dispose();
   }

   @Override
   public void addListener(StringActionListener listener) {
      super.addListener(listener);
      this.buttonBar.addActionListener(listener);
   }

   @Override
   public void removeListener(StringActionListener listener) {
      super.removeListener(listener);
      this.buttonBar.removeActionListener(listener);
   }
}
