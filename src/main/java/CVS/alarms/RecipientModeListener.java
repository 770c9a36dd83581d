/*
 * Switches the email selection dialog between its default and custom recipient modes by setting
 * the dialog's mode flag. The table and its check box renderer are enabled only in custom mode,
 * and the table is drawn in gray while disabled.
 */
package CVS.alarms;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Color;
import java.util.Objects;

class RecipientModeListener implements StringActionListener
{

   final EmailSelectionDialog dialog;

   RecipientModeListener(EmailSelectionDialog dialog)
   {
      super();
      Objects.requireNonNull(dialog);
      
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(String cmd)
   {
      if (cmd.equals("Use Default Settings"))
      {
         dialog.useDefaultSettings = true;
         dialog.table.setEnabled(false);
         dialog.table.setBackground(new Color(240,240,240));
         dialog.table.setForeground(Color.GRAY);
         // The renderer draws its own check boxes, so it keeps a separate enabled flag to show
         // them disabled.
         dialog.checkBoxRenderer.setEnabled(false);
         
      }
      if (cmd.equals("Use Custom Settings"))
      {
         dialog.useDefaultSettings = false;
         dialog.table.setEnabled(true);
         dialog.table.setBackground(Color.WHITE);
         dialog.table.setForeground(Color.BLACK);
         dialog.checkBoxRenderer.setEnabled(true);
      }
   }
}
