/*
 * JTable for the username list whose enabled state also sets its colours. Enabled shows black text
 * on white, and disabled shows grey text on the dialog's panel background, with the header text
 * following in both cases. The dialog toggles it from onCommand when the radio buttons change.
 */
package CVS.orderentry.notifications;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.TableModel;

class UsersTable extends JTable
{
        final NotificationsFromOtherUsersDialog dialog;

        UsersTable(NotificationsFromOtherUsersDialog dialog, TableModel model)
        {
            super(model);      

            this.dialog = dialog;
            
        }

        @Override
        public void setEnabled(boolean flag)
        {
            if(flag)
            {
                setBackground(Color.WHITE);
                setForeground(Color.BLACK);    
                getTableHeader().setForeground(Color.BLACK);
            }
            else
            {
                setBackground(NotificationsFromOtherUsersDialog.panelBackground);
                setForeground(Color.GRAY);   
                getTableHeader().setForeground(Color.GRAY);
            }
            
            super.setEnabled(flag);
        }      
        
}
