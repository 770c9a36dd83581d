/*
 * Clears the username in the selected row when the Delete key is released. Writing null through
 * setValueAt makes the table model remove that user. The selection then goes back to the same row
 * index, which now holds the next name, so repeated presses clear the following entries.
 */
package CVS.orderentry.notifications;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DeleteKeyListener extends KeyAdapter
{
        final NotificationsFromOtherUsersDialog dialog;
        
        DeleteKeyListener(NotificationsFromOtherUsersDialog dialog)
        {
            super();
            
            this.dialog = dialog;

        }

        @Override
        public void keyReleased(KeyEvent e)
        {
            if(e.getKeyCode() == KeyEvent.VK_DELETE)
            {
                if(dialog.usersTable != null)
                {
                    int r = dialog.usersTable.getSelectedRow();

                    // Column 0 is the only column, and blank rows, including the padding rows past
                    // the list, are left alone.
                    Object value = dialog.usersTable.getValueAt(r, 0);

                    if((value != null) && (value.toString().trim().length() > 0))
                    {
                        dialog.usersTable.setValueAt(null, r, 0);

                        // The row is reselected only if it still exists after the removal.
                        if(dialog.usersTable.getRowCount() > r)
                            dialog.usersTable.setRowSelectionInterval(r, r);
                    }                    
                }
            }
        }
        
    }
