/*
 * Deletes the selected rows of one log table when Delete is pressed with no modifier keys, after
 * the user confirms in a modal dialog. Before removing anything it clears the owning panel's
 * ignoreRowEvents flag, so the DELETE events the table model fires reach OrderTableListener and
 * are removed from the log as well.
 */
package CVS.order.log;

import CVS.i18n.Messages;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;

class DeleteRowKeyListener implements KeyListener
{
	private LogTablePane table;
	
	final OrderActivityPanel owner;

	@Override
	public void keyPressed(KeyEvent e)
	{
		if(e.getKeyCode()==KeyEvent.VK_DELETE&&e.getModifiers()==0)
		{
//      check if there are any rows selected to delete
			int[] rowsToDelete=table.getTable().getSelectedRows();     
			String message="";
	    
			if(rowsToDelete.length>1)
			{
				message = Messages.getMessage("OrderEntry", "Do you want to delete the selected rows ?");
			}
			else
			{
				message = Messages.getMessage("OrderEntry", "Do you want to delete the selected row ?");
			}
	    
			ConfirmationDialog dialog = new ConfirmationDialog(message);
			dialog.showPopupTitled(table, Messages.getMessage("General", "Acknowledge"), true);
	    
			if(dialog.wasConfirmed()==true)
			{
				owner.ignoreRowEvents=false;
	      
				// Rows are removed from the highest selected index down, so the indices still to
				// come stay valid. With selection {2,5}, row 5 goes first and then row 2; removing
				// row 2 first would shift the old row 5 to index 4.
				for(int index=rowsToDelete.length-1; index>=0; index--)
				{
					table.getTableModel().removeRow(rowsToDelete[index]);
	      }
	    }
		}
	}
	
	@Override
	public void keyReleased(KeyEvent e)
	{}
	
	@Override
	public void keyTyped(KeyEvent e)
	{}
	
	public DeleteRowKeyListener(OrderActivityPanel owner, LogTablePane logTablePane)
	{
		this.owner = Objects.requireNonNull(owner);	
		this.table = logTablePane;
	}
}
