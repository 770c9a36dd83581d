/*
 * Button row for SaveSettingsDialog. Yes is always added, No only when storage options are shown,
 * and Cancel only when the dialog title is not the save-settings text. Enter triggers Yes and
 * Escape triggers Cancel through a KeyboardManager. Any listener added here is registered on both
 * the buttons and the key bindings, so a key press reaches the same handler as a click. An
 * ancestor listener focuses Yes once the row is displayed, and dispose removes the key bindings
 * and that listener.
 */
package CVS.workspace;

import CVS.AppVersion;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.test.InstanceMonitor;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.ImageIcon;

/**
 * The <code>SaveSettingsButtons</code> component.
 *
 */
class SaveSettingsButtons extends ControlPane
{
   /** The input keyboard logic. */
   private KeyboardManager keyBindings;

   /** The ancestor listener. */
   private ButtonsAncestorListener ancestorListener;
   
   /** The owner window. */
   final SaveSettingsDialog owner;

   /**
    * Constructs a new <code>SaveSettingsButtons</code> instance.
    *
    * @param owner the owner window.
    */
   public SaveSettingsButtons(SaveSettingsDialog owner)
   {
      super(0);
      Objects.requireNonNull(owner);

      this.owner = owner;
      
      InstanceMonitor.getInstance().onInstanceCreated(getClass());

      addLabeledIconButton("Yes", Messages.getMessage("General", "Yes"), IconLoader.loadIcon("ok"));
      setControlUI("Yes", StyledButtonUI.createConfirmation());
   
      if(owner.showStorageOptions)
      {
         addLabeledIconButton("No", Messages.getMessage("General", "No"), IconLoader.loadIcon("Close Modern Large"));
         setControlUI("No", StyledButtonUI.createRegular());
      }

      if(!owner.getTitle().equals(owner.saveSettingsText))
      {
         addLabeledIconButton("Cancel", Messages.getMessage("General", "Cancel"), IconLoader.loadIcon("cancel"));
         setControlUI("Cancel", StyledButtonUI.createRegular());
      }

      // Check if won't save settings, change cancel button label to 'No',
      if(!owner.showStorageOptions)
      {
         // Only the label changes; the control keeps the id "Cancel", so the dialog still handles
         // it as a cancel and leaves confirmed false.
         renameControl("Cancel", Messages.getMessage("General", "No"));
         setControlUI("Cancel", StyledButtonUI.createRegular());
      }

      // input logic
      keyBindings = new KeyboardManager(this);
      ancestorListener = new ButtonsAncestorListener(this);
      
      // For a licensed feature, Yes is disabled and Enter is not bound at all.
      if(AppVersion.isLicensedFeature())
         disableControl("Yes");
      else
         keyBindings.registerAction(new KeyActionDescriptor("Yes", KeyEvent.VK_ENTER), 2);

      // Escape is bound whether or not a Cancel button was added.
      keyBindings.registerAction(new KeyActionDescriptor("Cancel", KeyEvent.VK_ESCAPE), 2);

      addAncestorListener(ancestorListener);

      final Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      final FontMetrics fm = FallbackFont.getMetrics(f);
      final ImageIcon okIcon = IconLoader.loadIcon("ok");
      final ImageIcon noIcon = IconLoader.loadIcon("Close Modern Large");
      final ImageIcon cancelIcon = IconLoader.loadIcon("cancel");
      final String okStr = "Yes";
      final String noStr = "No";
      final String cancelStr = "Cancel";
      // All buttons share one width: the widest identifier text plus its icon, plus 30. Text
      // widths of 20, 15 and 40 with 16 pixel icons give max(36, 31, 56) + 30 = 86. The measured
      // strings are the fixed identifiers, not the localized labels.
      final int bw = Math.max(fm.stringWidth(okStr) + okIcon.getIconWidth(),
                         Math.max(fm.stringWidth(noStr) + noIcon.getIconWidth(),
                              fm.stringWidth(cancelStr) + cancelIcon.getIconWidth())) + 30;
      final int bh = fm.getHeight() + 10;

      // Sizes are set for No and Cancel even when those buttons were not added.
      setControlSize("Yes", bw, bh);
      setControlSize("No", bw, bh);
      setControlSize("Cancel", bw, bh);
   }

   /**
    * Releases the dialog resources.
    */
   @Override
   public void dispose()
   {
      // Key bindings and the ancestor listener are detached before the superclass disposes the
      // buttons.
      keyBindings.release();

      removeAncestorListener(ancestorListener);

      super.dispose();
   }

   @Override
   protected void finalize() throws Throwable
   {
      // Balances the creation count recorded in the constructor.
      InstanceMonitor.getInstance().onInstanceReleased(getClass());
      super.finalize();
   }
   
   /**
    * Adds a listener for the buttons events.
    *
    * @param l the listener to be added.
    * @see #removeListener
    */
   @Override
   public void addListener(StringActionListener l)
   {
      super.addListener(l);

      // Mirrors the listener onto the key bindings, matching removeListener.
      keyBindings.addActionListener(l);
   }

   /**
    * Removes a listener for the buttons events.
    *
    * @param l the listener to be removed.
    * @see #addListener
    */
   @Override
   public void removeListener(StringActionListener l)
   {
      super.removeListener(l);

      // Removes the listener from the key bindings too, so no key path keeps calling it.
      keyBindings.removeActionListener(l);
   }
}
