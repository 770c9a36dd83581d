/*
 * Popup that lets the user either keep the default recipients or pick recipients by check box from
 * a table of EmailRecipient entries. The table reads the dialog's font metrics, and the check box
 * renderer reads the dialog's table, when each is built, so the order in the constructor matters.
 * The two radio buttons feed RecipientModeListener, which flips the mode flag and the table's
 * look. Ok or Cancel records the outcome and hides the dialog; callers then read isConfirmed,
 * getRecipients and isUseDefault.
 */
package CVS.alarms;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.table.TableRowSorter;

/**
 * Dialog for selecting the email recipients of a notification. 
 */
public class EmailSelectionDialog extends PopupContent
{
   private Font font;
   /**
    * Read by the table to size its rows, so it is set before the table is created.
    */
   FontMetrics fontMetrics;
   /**
    * The selected flags of these entries are overwritten in place while default mode is in effect.
    */
   ObjectList recipients;
   /**
    * Returned by the table for column 0, and its enabled flag is switched by the mode listener.
    */
   CheckBoxRenderer checkBoxRenderer;
   EmailSelectionTable table;
   private EmailTableModel model;
   // normally the dialog is closed by clicking on the "Ok" button to commit or cancel any changes.
   private boolean confirmed;
   private OkCancelPane buttonPanel;
   private RadioButton useDefaultButton;
   private RadioButton useCustomButton;
   private RadioGroup buttonGroup;
   
   // initially assume that the user want to use the default recipient list
   boolean useDefaultSettings = true;

   private RecipientModeListener modeListener;
   
   @Override
   protected void onCommand(String cmd)
   {
      if (cmd.equals("Ok"))
      {
         confirmed = true;
      }
      if (cmd.equals("Cancel"))
      {
         confirmed = false;
      }
      // Every command hides the dialog. A command other than Ok or Cancel leaves the recorded
      // outcome unchanged.
      setVisible(false);
   }
   public EmailSelectionDialog(ObjectList recipients, boolean useDefaultSettings)
   {
      super();
      this.setTitle(Messages.getMessage("General", "id_email_selection"));
      this.setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
      this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      this.fontMetrics = FallbackFont.getMetrics(font);
      
      this.recipients = recipients;
      this.useDefaultSettings = useDefaultSettings;
      
      // create the table -----------------------------------------------------------------
      model = new EmailTableModel(this);
      table = new EmailSelectionTable(this, model);
      // Replaces the table's auto-created columns with the model's own column model.
      table.setColumnModel(model.columnModel);// default columns have changed
      table.setRowSorter(new TableRowSorter<>(model));
      // Starts with an ascending sort on the address column.
      table.getRowSorter().toggleSortOrder(1);

      table.getTableHeader().setFont(font);
      table.setFont(font);
      
      // Created after the table because the renderer's constructor copies the table's background.
      checkBoxRenderer = new CheckBoxRenderer(this);

      buttonPanel =  new OkCancelPane(BoxLayout.X_AXIS);
      buttonPanel.addListener(this.getActionListener());
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(8,5,5,5));
      // make the buttons large enough to cope with large fonts
      int w0 = fontMetrics.stringWidth(Messages.getMessage("General", "Ok"));
      int w1 = fontMetrics.stringWidth(Messages.getMessage("General", "Cancel"));
      int width = IconLoader.loadIcon("ok").getIconWidth();
      // The width is the ok icon's width plus the wider label plus 25, so a 16-pixel icon and a
      // 40-pixel label give 81; the height is the font height plus 6, but never less than 25.
      width += Math.max(w0,  w1) + 25;
      int height = Math.max(fontMetrics.getHeight() + 6, 25);
      buttonPanel.setControlSize("Ok", width, height);
      buttonPanel.setControlSize("Cancel", width, height);
      
      modeListener = new RecipientModeListener(this);
      
      // The first argument is the string that RecipientModeListener compares commands against.
      useDefaultButton = new RadioButton("Use Default Settings", Messages.getMessage("General", "id_use_default_settings"));
      useCustomButton = new RadioButton("Use Custom Settings", Messages.getMessage("General", "id_use_custom_settings"));
      useDefaultButton.setFont(font);
      useCustomButton.setFont(font);
   
      buttonGroup = new RadioGroup();
      buttonGroup.addRadio(useDefaultButton);
      buttonGroup.addRadio(useCustomButton);
      
      useDefaultButton.addActionListener(modeListener);
      useCustomButton.addActionListener(modeListener);
      
      // In default mode every recipient starts selected, so all check boxes show as checked.
      if (useDefaultSettings)
      {
         useDefaultButton.setSelected(true);
         for (EmailRecipient recipient : (Iterable<EmailRecipient>) this.recipients)
         {
            recipient.setSelected(true);
         }
      }
      else
         useCustomButton.setSelected(true);
      buildLayout();
   }
   /**
    * All objects must give up this reference before the call to this method, and those objects
    * must remove their listeners.
    */
   @Override
   public void destroy()
   {
      // All teardown is skipped when canClose reports true.
      if (canClose() == true)
         return;
      // ----------------------------------------------------------------------------------------------
      buttonPanel.removeListener(this.getActionListener());
      // Listeners are detached before their components are destroyed, and the base class teardown
      // runs last.
      buttonPanel.destroy();
      useDefaultButton.removeActionListener(modeListener);
      useCustomButton.removeActionListener(modeListener);
      modeListener = null;
      buttonGroup.removeRadio(useDefaultButton);
      buttonGroup.removeRadio(useCustomButton);
      useDefaultButton.dispose();
      useCustomButton.dispose();
      super.destroy();
   }
   /**
    * Complicated layout required for table listing.
    */
   private void buildLayout()
   {
      // does the buttons (radio and push) and the table.

      ComponentPanel all = new ComponentPanel();
      all.setLayout(new BoxLayout(all, BoxLayout.Y_AXIS));
      
      // The vertical scroll bar is always shown and horizontal scrolling is off.
      JScrollPane c0 = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      c0.setPreferredSize(this.getPreferredListSize());

      ComponentPanel tablePanel = new ComponentPanel();
      tablePanel.setLayout(new BorderLayout());
      tablePanel.add(c0);

      ComponentPanel c1 = new ComponentPanel();
      c1.setLayout(new BoxLayout(c1, BoxLayout.X_AXIS));
      c1.add(useDefaultButton);
      c1.add(Box.createHorizontalGlue());
      // The height of each radio row is set to the font height plus 2 pixels.
      c1.setHeight2(fontMetrics.getHeight()+2);
      
      ComponentPanel c2 = new ComponentPanel();
      c2.setLayout(new BoxLayout(c2, BoxLayout.X_AXIS));
      c2.add(useCustomButton);
      c2.add(Box.createHorizontalGlue());
      c2.setHeight2(fontMetrics.getHeight()+2);
      
      // Stacked top to bottom: the two radio rows, a 5-pixel gap, the table, then the Ok and
      // Cancel buttons.
      all.add(c1);
      all.add(c2);
      all.add(Box.createVerticalStrut(5));
      all.add(tablePanel);
      all.add(buttonPanel);

      // ----------------------------------------------------------------------------------------------
      setLayout(new BorderLayout());
      add(all, BorderLayout.CENTER);
      // ----------------------------------------------------------------------------------------------
   }
   /**
    * Compute the preferred size of the list. 
    * @return The Dimensions object.
    */
   private Dimension getPreferredListSize()
   {
      // The width grows with the font size, so a 12-point font gives 370 by 200.
      int width = 250 + 10 * font.getSize();
      return new Dimension(width,200);
   }
   public boolean isConfirmed()
   {
      return confirmed;
   }
   /**
    * Returns the list of {@link EmailRecipient}s; all of them are selected when the
    * default settings are used.
    * @return list of recipients 
    */
   public ObjectList getRecipients()
   {
      // Reapplies the all-selected state in default mode, overriding any check box changes made
      // while custom mode was active.
      if (useDefaultSettings)
         for (EmailRecipient recipient : (Iterable<EmailRecipient>) recipients)
            recipient.setSelected(true);
      return recipients;
   }
   public boolean isUseDefault()
   {
      return useDefaultSettings ;
   }
}
