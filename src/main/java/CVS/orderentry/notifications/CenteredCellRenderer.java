/*
 * Renders every body cell of the users table with its text centred, installed by the dialog as the
 * default renderer for Object columns.
 */
package CVS.orderentry.notifications;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class CenteredCellRenderer extends DefaultTableCellRenderer
{
        final NotificationsFromOtherUsersDialog dialog;
        
        CenteredCellRenderer(NotificationsFromOtherUsersDialog dialog)
        {
            super();

            this.dialog = dialog;
            
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Set on each call before delegating, so the superclass then fills in the text,
            // colours and selection state on the same centred label.
            setHorizontalAlignment(JLabel.CENTER);
            
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }        
        
    }
