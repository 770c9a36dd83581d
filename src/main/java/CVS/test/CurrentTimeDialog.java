/*
 * Popup that shows a live clock through a TimestampPanel, with a single close button below it. An
 * "Ok" command reaching onCommand asks the popup to close. dispose detaches the listener and
 * disposes both child panels before calling the base class.
 */
package CVS.test;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.panes.OkPane;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class CurrentTimeDialog extends PopupContent {
   private OkPane buttonPanel;
   private TimestampPanel timePanel;

   public CurrentTimeDialog() {
      this.setTitle("Current Time");
      this.setWindowType(2);
      this.timePanel = new TimestampPanel();
      this.buttonPanel = new OkPane(0, "Close");
      this.buttonPanel.addListener(this.getActionListener());
      this.buttonPanel.setControlUI("Ok", StyledButtonUI.createRegular());
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.add(Box.createVerticalStrut(20));
      this.add(this.timePanel);
      this.add(Box.createVerticalStrut(20));
      this.add(this.buttonPanel);
      this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      this.setWidth(300);
   }

   @Override
   public void dispose() {
      if (this.canClose()) {
         return;
      }

      // The listener is removed before the pane is disposed, and disposing the timestamp panel
      // tells its timer thread to stop.
      this.buttonPanel.removeListener(this.getActionListener());
      this.buttonPanel.dispose();
      this.timePanel.dispose();
      super.dispose();
   }

   @Override
   protected void onCommand(String command) {
      if (command == "Ok") {
         this.requestClose();
      }

      super.onCommand(command);
   }
}
