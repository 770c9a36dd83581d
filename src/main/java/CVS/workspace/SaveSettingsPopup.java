/*
 * Popup that shows a message chosen by key, asks whether to save settings on the local machine,
 * and offers Yes and No, which are the renamed Ok and Cancel buttons. It listens to its own button
 * pane and rebroadcasts the choice to registered listeners as the strings "close frame - ok" or
 * "close frame - cancel". Closing through handleClose also sends the cancel string. Before it can
 * show, canShow turns off modal dialogs application-wide. dispose clears the listeners.
 */
package CVS.workspace;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class SaveSettingsPopup extends PopupContent implements StringActionListener {
   /**
    * Listeners are called in the order they were added. The same listener added twice is called
    * twice.
    */
   private Vector listeners = new Vector();

   public SaveSettingsPopup(String messageKey) {
      this.buildLayout(messageKey);
      this.setWindowType(2);
   }

   @Override
   public void dispose() {
      // Listeners are cleared before the base dispose, so no notification reaches them during or
      // after disposal.
      this.listeners.clear();
      super.dispose();
   }

   private void buildLayout(String messageKey) {
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      ComponentPanel messagePanel = new ComponentPanel();
      JLabel messageLabel = new JLabel(Messages.getMessage("General", messageKey));
      messageLabel.setFont(font);
      messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.X_AXIS));
      messagePanel.add(Box.createHorizontalGlue());
      messagePanel.add(messageLabel);
      messagePanel.add(Box.createHorizontalGlue());
      // 10 px empty margins on the left and right. The glue on both sides centers the label.
      messagePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
      ComponentPanel questionPanel = new ComponentPanel();
      JLabel questionLabel = new JLabel(Messages.getMessage("General", "Do you want to save settings on local machine?"));
      questionLabel.setFont(font);
      questionPanel.setLayout(new BoxLayout(questionPanel, BoxLayout.X_AXIS));
      questionPanel.add(Box.createHorizontalGlue());
      questionPanel.add(questionLabel);
      questionPanel.add(Box.createHorizontalGlue());
      questionPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
      OkCancelPane buttonPane = new OkCancelPane(0);
      buttonPane.renameControl("Ok", Messages.getMessage("General", "Yes"));
      buttonPane.renameControl("Cancel", Messages.getMessage("General", "No"));
      buttonPane.addListener(this);
      // Keyboard focus starts on Yes only when the licensed-feature check passes. Otherwise the
      // default focus applies.
      if (ProductConfig.isLicensedFeature()) {
         buttonPane.requestControlFocus("Ok");
      }

      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.add(Box.createVerticalStrut(10));
      this.add(messagePanel);
      this.add(Box.createVerticalStrut(10));
      this.add(questionPanel);
      this.add(Box.createVerticalStrut(10));
      this.add(buttonPane);
      this.add(Box.createVerticalStrut(5));
   }

   public void addListener(StringActionListener listener) {
      this.listeners.addElement(listener);
   }

   public void removeListener(StringActionListener listener) {
      // Removes the first entry equal to the listener, so a listener added twice stays registered
      // once.
      this.listeners.removeElement(listener);
   }

   /**
    * Walks the live Vector by index, so a listener added during notification is also called in the
    * same pass.
    */
   private void notifyListeners(String command) {
      for(int index = 0; index < this.listeners.size(); ++index) {
         StringActionListener listener = (StringActionListener)this.listeners.elementAt(index);

         // A failing listener is reported and skipped, so the remaining listeners are still
         // notified.
         try {
            listener.actionPerformed(command);
         } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Workspaces / CloseFrame - actionPerformed");
         }
      }

   }

   @Override
   public void actionPerformed(String command) {
      if (command != null) {
         if (command == "Ok") {
            this.notifyListeners("close frame - ok");
         } else if (command == "Cancel") {
            this.notifyListeners("close frame - cancel");
         }

         this.handleClose();
      }
   }

   /**
    * Closing counts as declining: listeners receive the cancel string.
    */
   @Override
   public void handleClose() {
      this.notifyListeners("close frame - cancel");
   }

   @Override
   protected boolean canShow() {
      // The base result is computed first, and modal dialogs are disabled whatever that result is.
      boolean canShow = super.canShow();
      CVSApplication.getInstance().disableModalDialogs();
      return canShow;
   }
}
