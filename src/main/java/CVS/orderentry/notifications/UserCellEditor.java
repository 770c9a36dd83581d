/*
 * Text-field editor for username cells, drawn bold and centred. A keystroke starts an edit only
 * for letters, digits and spaces, while other events such as mouse clicks follow
 * DefaultCellEditor's rules. When the edited cell is selected, the field takes the theme selection
 * colours so it matches the highlighted row.
 */
package CVS.orderentry.notifications;

import CVS.ComponentsV2.ThemeColors;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

class UserCellEditor extends DefaultCellEditor
{
        final NotificationsFromOtherUsersDialog dialog;
        
        UserCellEditor(NotificationsFromOtherUsersDialog dialog)
        {
            super(new JTextField());
            
            this.dialog = dialog;
            
            JTextField component = (JTextField)this.getComponent();
            // Uses the dialog's bold font, so the dialog's fonts must exist before this editor is
            // built.
            component.setFont(dialog.boldFont);  
            component.setHorizontalAlignment(JTextField.CENTER);
            
        }

        @Override
        public boolean isCellEditable(EventObject eo)
        {
            // Delete and punctuation keys do not open an editor, which leaves Delete to
            // DeleteKeyListener; for example, typing 'a' starts an edit but '-' does not, and the
            // model's isCellEditable must still allow the row.
            if(eo instanceof KeyEvent)
            {
                KeyEvent keyEvent = (KeyEvent)eo; 
                char keyChar = keyEvent.getKeyChar();
                
                if(Character.isAlphabetic(keyChar) || Character.isDigit(keyChar) ||  Character.isSpaceChar(keyChar))                
                    return true;  
                else 
                    return false;                
            }            
            
            return super.isCellEditable(eo);
        }
        
        @Override
        public Component getTableCellEditorComponent(JTable table, Object data, boolean isSelected, int rowIndex, int colIndex)
        {
            Component c = super.getTableCellEditorComponent(table, data, isSelected, rowIndex, colIndex);
            
            if(isSelected)
            {
                c.setBackground(ThemeColors.SELECTION_BG);
                c.setForeground(ThemeColors.TEXT_COLOR);
            }          
            
            return c;
        }        
        
    }
