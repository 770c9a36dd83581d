package CVS.rfq.table;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/** Allow the user to invoke a remove action through the popup menu
 */
class RemoveAction extends AbstractAction {
   /** The pane that performs the removal
    */
   final HistoryPane history;
   
   /** Create the remove command
    * @param table The table that will perform the actual removal
    * @param label The label of the command to be displayed on a menu
    * @param icon The icon to display on the menu
    * @param description The short description of the command
    * @param mnemonic The key that will act as the mnemonic to click the command
    * @param command The command that will be sent by a menu or button to ask for execution
    * @param accelerator The keystroke that will activate the associated command
    */
   public RemoveAction(HistoryPane table, String label, ImageIcon icon, String description, Integer mnemonic, String command, KeyStroke accelerator){
      super(label, icon);
      history = table;
      // JMenuItem takes its action command from this key, and actionPerformed() compares against
      // it.
      this.putValue(ACTION_COMMAND_KEY, command);
      this.putValue(SHORT_DESCRIPTION, description);
      // The pane passes null for the mnemonic and the accelerator, so the menu items have neither.
      this.putValue(MNEMONIC_KEY, mnemonic);
      this.putValue(ACCELERATOR_KEY, accelerator);
   }
   
   /** {@inheritDoc}
    */
   @Override
   public void actionPerformed(ActionEvent event){
      String command = event.getActionCommand();
      // These strings must match the commands given in HistoryPane.showContextMenu(). Any other
      // command does nothing.
      if(command.equals("Remove selected")){
         history.removeSelected();
      } else if(command.equals("Remove by date")){
         history.removeByDate();
      }
   }
}
