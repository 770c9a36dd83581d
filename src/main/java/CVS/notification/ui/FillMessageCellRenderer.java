/*
 * Draws each row of the fill message list as one shared, bordered panel with a check box on the
 * left and the message in a text pane. The check box shows only for partial or new fills from a
 * source the order entry settings allow. It is cleared and hidden when the fill's payload counts
 * as reported or not unreported, and reported fills also get a "Reported" line. Colors are read
 * from the list on every call, so selected rows use the list's selection colors.
 */
package CVS.notification.ui;

import CVS.orderentry.OrderEntrySettings;
import CVS.dom.connection.FilledOrder;
import app.order.text.OrderText;
import CVS.order.EventType;
import CVS.order.ExecutionStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class FillMessageCellRenderer
   extends DefaultListCellRenderer {

   private JPanel panel;
   private JCheckBox checkBox = new JCheckBox();
   private JTextPane textPane;

   /**
    * Stays null until setFont is called, and is applied to the text pane on every render.
    */
   private Font font;

   private Color foreground;
   private Color selectionForeground;
   private Color background;
   private Color selectionBackground;

   public FillMessageCellRenderer() {
      super();
      panel = new JPanel();
      textPane = new JTextPane();
      panel.setLayout(new BorderLayout());

      panel.add(textPane, BorderLayout.CENTER);
      panel.add(checkBox, BorderLayout.WEST);

      checkBox.setOpaque(false);
      textPane.setOpaque(false);

      panel.setBorder(BorderFactory.createLineBorder(java.awt.Color.BLACK));
   }

   @Override
   public Component getListCellRendererComponent(
      JList list,
      Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus) {

      foreground = list.getForeground();
      selectionForeground = list.getSelectionForeground();
      background = list.getBackground();
      selectionBackground = list.getSelectionBackground();

      // Every value must be a ListItem, or this cast throws a ClassCastException.
      ListItem item = (ListItem) value;

      textPane.setFont(font);

      textPane.setText(item.getNotification().getMessage());
      // The box starts from the item's own flag; the checks below may clear and hide it.
      checkBox.setSelected(item.isSelected());

      if (OrderEntrySettings.getInstance().isOrderAllowed(item.getNotification().getSource())
          && (item.getNotification().getState() == EventType.PARTIAL_FILL
              || item.getNotification().getState() == EventType.NEW_FILL)){
          checkBox.setVisible(true);
          if (item.getNotification().getPayload() != null){
              // Whenever the payload is not null, it is cast to FilledOrder.
              FilledOrder payload = (FilledOrder)item.getNotification().getPayload();
              ExecutionStatus status2 = payload.getStatus2();
              if ((status2 != null) && (status2.equals(ExecutionStatus.REPORTED))){
                  checkBox.setSelected(false);
                  checkBox.setVisible(false);
                  String text = textPane.getText();
                  text += "\nReported";
                  textPane.setText(text);
              }
              // This check also hides the box when the status is not REPORTED but OrderText does
              // not count the fill as unreported.
              if (!OrderText.isUnreported(payload)){
                  checkBox.setSelected(false);
                  checkBox.setVisible(false);
              }
          }
      }
      else {
          checkBox.setVisible(false);
      }

      // Both branches set every color because the same panel and text pane are reused for each row
      // and would otherwise keep the previous row's colors.
      if (isSelected) {
         panel.setBackground(selectionBackground);
         panel.setForeground(selectionForeground);
         textPane.setForeground(selectionForeground);
         textPane.setBackground(selectionBackground);
      }
      else {
         panel.setBackground(background);
         panel.setForeground(foreground);
         textPane.setForeground(foreground);
         textPane.setBackground(background);
      }

      return panel;
   }

   @Override
   public void setFont(Font font) {
      super.setFont(font);
      this.font = font;
   }

   public JComponent getComponent() {
      return panel;
   }
}
