package CVS.alarms;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;

/**
 * Editor of the alarm email addresses held by the EmailNotifier: add, import and remove
 * addresses, and switch the sending of alarm emails on or off.
 */
public class EmailPanel extends PopupContent
{
   /** The notifier's address list, edited in place by the table model. */
   ObjectList emails;
   Font font;
   FontMetrics fontMetrics;
   EmailListTableModel tableModel;
   EmailListTable table;
   BevelButton addButton;
   BevelButton importButton;
   BevelButton removeButton;
   BevelButton closeButton;
   private CVSCheckBox sendBox;
   private EmailPanelActions actions;
   private SelectionEnabler selectionEnabler;

   public EmailPanel()
   {
      super();
      this.setTitle(Messages.getMessage("General", "Emails"));
      this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      this.fontMetrics = FallbackFont.getMetrics(font);
      this.emails = EmailNotifier.getInstance().getAddresses();

      // The model reads panel.emails and the table reads panel.tableModel, so both come first.
      tableModel = new EmailListTableModel(this);
      table = new EmailListTable(this);
      selectionEnabler = new SelectionEnabler(this);
      table.getSelectionModel().addListSelectionListener(selectionEnabler);

      actions = new EmailPanelActions(this);
      addButton = createButton("Add");
      importButton = createButton("Import");
      removeButton = createButton("Remove");
      closeButton = createButton("Close");
      // Remove needs a selected row.
      removeButton.setEnabled(false);

      sendBox = new CVSCheckBox("Enable Send Emails", Messages.getMessage("General", "Enable Send Emails"));
      sendBox.setFont(font);
      sendBox.setSelected(AlarmManager.getInstance().isCloseOnHit());
      sendBox.addCheckListener(actions);

      buildLayout();
   }

   private BevelButton createButton(String command)
   {
      BevelButton button = new BevelButton(command);
      button.setText(Messages.getMessage("General", command));
      button.setFont(font);
      button.addFireListener(actions);
      return button;
   }

   private void buildLayout()
   {
      JScrollPane scroll = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      // Width grows with the font size, so a 12-point font gives 250 + 120 = 370.
      scroll.setPreferredSize(new Dimension(250 + 10 * font.getSize(), 200));

      ComponentPanel buttons = new ComponentPanel();
      buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
      buttons.setBorder(BorderFactory.createEmptyBorder(8, 5, 5, 5));
      buttons.add(addButton);
      buttons.add(Box.createHorizontalStrut(5));
      buttons.add(importButton);
      buttons.add(Box.createHorizontalStrut(5));
      buttons.add(removeButton);
      buttons.add(Box.createHorizontalGlue());
      buttons.add(closeButton);

      ComponentPanel all = new ComponentPanel();
      all.setLayout(new BoxLayout(all, BoxLayout.Y_AXIS));
      all.add(sendBox);
      all.add(Box.createVerticalStrut(5));
      all.add(scroll);
      all.add(buttons);

      setLayout(new BorderLayout());
      add(all, BorderLayout.CENTER);
   }

   /**
    * Closes the window and detaches the listeners.
    */
   public void close()
   {
      hide();
      destroy();
   }

   @Override
   public void destroy()
   {
      if (canClose())
         return;
      table.getSelectionModel().removeListSelectionListener(selectionEnabler);
      sendBox.removeCheckListener(actions);
      sendBox.dispose();
      addButton.removeFireListener(actions);
      importButton.removeFireListener(actions);
      removeButton.removeFireListener(actions);
      closeButton.removeFireListener(actions);
      super.destroy();
   }
}
