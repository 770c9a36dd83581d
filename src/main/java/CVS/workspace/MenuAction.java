/*
 * A Swing Action for pane menu items that stores the command, description, mnemonic and
 * accelerator under the standard Action keys. When fired, it sends workspace and frame commands to
 * the application's workspaces frame, check-item commands to the owner's setSelectedItem, and all
 * other commands to the owner's performAction.
 */
package CVS.workspace;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;

class MenuAction extends AbstractAction
{
   public MenuAction
   (
      AbstractContentPane owner,
      String             text,
      ImageIcon          icon,
      String             description,
      Integer            mnemonic,
      String             command,
      KeyStroke          keys
   )
   {
      super(text,icon);
      this.owner = Objects.requireNonNull(owner);
      putValue("ActionCommandKey",command);
      putValue("ShortDescription",description);
      putValue("MnemonicKey",mnemonic);
      putValue("AcceleratorKey",keys);
   }

   /**
    * Clears the command, tooltip, accelerator, icon and name, but leaves the mnemonic as it was.
    */
   public void clearValues()
   {
      putValue("ActionCommandKey",null);
      putValue("ShortDescription",null);
      putValue("AcceleratorKey"  ,null);
      putValue("SmallIcon"       ,null);
      putValue("Name"            ,null);
   }

   @Override
   public void actionPerformed(ActionEvent context)
   {
      try
      {
         String temp = context.getActionCommand();

         // These checks come before the CheckMenuItem test, so the listed workspace and frame
         // commands go to the workspaces frame even when a check item fires them. A null command
         // throws here and is reported.
         if(temp.equals("New Workspace")
         || temp.equals("Rename Workspace")
         || temp.equals("Delete Workspace")
         || temp.equals("Internalize Workspace")
         || temp.equals("Externalize Workspace")
         )
         {
            CVSApplication.getInstance().getWorkspacesFrame().processAction(temp);
         }
         else
         if(temp.equals("New Frame")
         || temp.equals("Rename Frame")
         || temp.equals("Delete Frame")
         )
         {
            CVSApplication.getInstance().getWorkspacesFrame().processAction(temp);
         }
         else
         if(context.getSource() instanceof CheckMenuItem)
         {
            CheckMenuItem checkMenuItem = (CheckMenuItem)context.getSource();
            // The item's selection state at the moment of firing is passed to the owner along with
            // the command.
            boolean tempCheckMenuItemSelected = checkMenuItem.isSelected();
            owner.setSelectedItem(temp,tempCheckMenuItemSelected);
         }
         else
            owner.performAction(temp);
      }
      catch(Throwable reason)
      {
         ErrorReporter.report(reason,getClass());
      }
   }

   final AbstractContentPane owner;
}
