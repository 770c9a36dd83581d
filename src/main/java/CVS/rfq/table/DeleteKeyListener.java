package CVS.rfq.table;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;

/** Allow the user to remove selected row by pressing the DEL key
 */
class DeleteKeyListener extends KeyListenerAdapter {
   /** The pane that holds the history table
    */
   final HistoryPane history;
   
   /** Create a remove listener for our table
    * @param table The container of the new listener
    */
   DeleteKeyListener(HistoryPane table){
      history = table;
   }
   
   /** {@inheritDoc}
    */
   @Override
   public void handlePressed(KeyEvent event){
      // Other keys, and DEL with nothing selected, are ignored, so no confirmation is asked for
      // zero entries.
      if(event.getKeyCode() == KeyEvent.VK_DELETE && history.table.getSelectedRowCount() > 0){
         history.removeSelected();
      }
   }
}
