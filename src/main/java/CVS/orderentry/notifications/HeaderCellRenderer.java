/*
 * Paints the users table's column header as a centred label with an etched border, in a bold font
 * two points larger than the dialog's plain font. One label instance is reused for every header
 * cell. Each render copies the header text and follows the table's enabled state, so the header
 * greys out when the dialog disables the table.
 */
package CVS.orderentry.notifications;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class HeaderCellRenderer extends JLabel implements TableCellRenderer
{
        final NotificationsFromOtherUsersDialog dialog;
        
        HeaderCellRenderer(NotificationsFromOtherUsersDialog dialog)
        {
            super();
            
            this.dialog = dialog;

            // The dialog's fonts must exist before this is built, and the size comes from the
            // plain font; for example, a 12pt plain font gives a 14pt bold header.
            setFont(dialog.boldFont.deriveFont(dialog.font.getSize2D() + 2));
            setBorder(BorderFactory.createEtchedBorder());            
            setHorizontalAlignment(JLabel.CENTER);
        }        
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            setText(value.toString());
            // Routed through the overridden setEnabled below, which picks the text colour.
            setEnabled(table.isEnabled());
            return this;
        } 
        
        @Override
        public void setEnabled(boolean value)
        {
            // The background stays light grey in both states, and only the text colour shows
            // whether the table is enabled.
            if(value)
            {
                setBackground(Color.LIGHT_GRAY);
                setForeground(Color.BLACK);
            }
            else
            {
                setBackground(Color.LIGHT_GRAY);
                setForeground(Color.GRAY);
            }
            
            super.setEnabled(value);
        }
        
    }
