/*
 * A row of Back, Next and Cancel buttons whose localized labels also serve as their action
 * commands. A KeyboardManager maps Enter to Next and Escape to Cancel for the focused window.
 * Every listener added to the bar is also registered with that manager, so key presses reach the
 * same handlers as clicks. dispose removes the ancestor listener and releases the keyboard
 * bindings before the parent cleans up.
 */
package CVS.G.b.a.editor;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.i18n.Messages;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import java.awt.event.KeyEvent;

class NavigationBar extends ControlPane {
   /**
    * These are read from Messages when the class initializes, so listeners must compare commands
    * with these constants rather than with English words.
    */
   public static final String BACK = Messages.getMessage("General", "Back");
   public static final String NEXT = Messages.getMessage("General", "Next");
   public static final String CANCEL = Messages.getMessage("General", "Cancel");
   private NavigationAncestorListener ancestorListener;
   private KeyboardManager keyboardManager;

   public NavigationBar() {
      super(BoxLayout.X_AXIS, 10);
      this.addLabeledIconButton(BACK, BACK, IconLoader.loadIcon("<< large"));
      this.addLabeledIconButton(NEXT, NEXT, IconLoader.loadIcon(">> large"));
      this.addLabeledIconButton(CANCEL, CANCEL, IconLoader.loadIcon("cancel"));
      this.setControlUI(NEXT, StyledButtonUI.createConfirmation());
      this.setControlUI(CANCEL, StyledButtonUI.createRegular());
      this.setControlUI(BACK, StyledButtonUI.createRegular());
      this.onAction();
      this.keyboardManager = new KeyboardManager(this);
      // Enter triggers Next, Escape triggers Cancel.
      this.keyboardManager.registerAction(new KeyActionDescriptor(NEXT, KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
      this.keyboardManager.registerAction(new KeyActionDescriptor(CANCEL, KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
      this.ancestorListener = new NavigationAncestorListener(this);
      this.addAncestorListener(this.ancestorListener);
   }

   @Override
   public void dispose() {
      this.removeAncestorListener(this.ancestorListener);
      this.keyboardManager.release();
      super.dispose();
   }

   /**
    * Keeps the button listeners and the keyboard listeners paired. removeListener mirrors this, so
    * a listener removed from one is removed from both.
    */
   @Override
   public void addListener(StringActionListener listener) {
      super.addListener(listener);
      this.keyboardManager.addActionListener(listener);
   }

   @Override
   public void removeListener(StringActionListener listener) {
      super.removeListener(listener);
      this.keyboardManager.removeActionListener(listener);
   }
}
