/*
 * Table model for the single username column. It keeps its own list of names, shows them in order
 * and always leaves at least one blank row past the end for a new entry. setValueAt is the only
 * write path, reached through the cell editor, the Delete key and the dialog's Ok handling. It
 * removes, renames or appends names, or shows a warning and stops when the name already exists in
 * another row, ignoring case. After a change it resizes the rows and refreshes the table.
 * copyUsers gives the dialog a separate list to save.
 */
package CVS.orderentry.notifications;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

class UsersTableModel extends BaseTableModel
{
        private final ObjectList users = new ObjectList();
        
        final NotificationsFromOtherUsersDialog dialog;

        UsersTableModel(NotificationsFromOtherUsersDialog dialog, ObjectListView users)
        {
            // One column titled from the message catalogue, starting at zero rows until
            // updateRowCount sets the count.
            super(new Object[]{Messages.getMessage("OrderEntry", "Users")}, 0);
            
            this.dialog = dialog;
            
            if((users != null) && (users.size() > 0))
                this.users.addAll(users);
            
            updateRowCount();
        }
        
        void clear()
        {
            if(users != null)
                users.release();
        }   
        
        final ObjectList copyUsers()
        {
            ObjectList u = new ObjectList(users.size());
            u.addAll(users.getView());
            
            return u;
        }
        
        private void updateRowCount()
        {
            //need at least 15 rows always;
            //one row is kept free 
            //for adding new usernames.
            
            int rowCount = users.size();
            
            // For example, 3 names give 15 rows, 14 names give 15, and 20 names give 21, leaving
            // row 20 blank.
            if(rowCount <= 14)
                rowCount = 15;
            else
                rowCount++;
            
            if(rowCount != getRowCount())
                setRowCount(rowCount);
        }
        
        @Override
        public Object getValueAt(int row, int col)
        {
            // Rows past the list are padding rows and read as null.
            if(row >= users.size())
                return null;
                        
            return users.get(row);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int colIndex)
        {
            // Editing needs Custom List selected and stops at the first blank row; with 3 names,
            // rows 0 to 3 are editable and row 4 onward is not, so new names are appended without
            // gaps.
            return (dialog.customListButton.isSelected() && (rowIndex <= users.size()));
        } 
        
        @Override
        public void setValueAt(Object aValue, int row, int col)
        {            
            try
            {
                // null deletes the row's name, and null on a padding row changes nothing.
                if(aValue == null)
                {
                    if(row < users.size())
                        users.removeRange(row, 1);                
                }
                else if((aValue instanceof String))
                {
                    String username = ((String)aValue).trim();
                    
                    final int BAD_INDEX = -1;                    
                    int sameUsernameIndex = BAD_INDEX;
                    
                    if(username.length() > 0)
                    {
                        // Blank input skips the duplicate search, so the index stays at -1.
                        for(int i=0; i<users.size(); i++)
                        {
                            if(username.equalsIgnoreCase((String)users.get(i)))
                            {
                                sameUsernameIndex = i;
                                break;
                            }
                        }
                    }
                    
                    // Re-entering a name in its own row, even in a different case, passes and
                    // overwrites it; a match in another row shows a warning and returns without
                    // resizing or refreshing.
                    if((sameUsernameIndex >= 0) && (sameUsernameIndex != row))
                    {
                        //a same user entry exists 
                        //in table at diff row 
                        
                        String msg = Messages.getMessage("OrderEntry", "id_username_already_exists");
                        
                        String title = Messages.getMessage("OrderEntry", "Warning");
                        
                        new MessageWindow(msg).showPopupTitled(dialog, title, true);
                        return;
                    }                     
                    else
                    {
                        // A blank value on an existing row deletes that name, while on a padding
                        // row it is ignored.
                        if(row < users.size())
                        {
                            //modify existing entry
                            if(username.length() == 0)
                                users.removeRange(row, 1);
                            else
                                users.set(username, row);
                        }
                        else
                        {
                            //add new entry
                            if(username.length() > 0)
                                users.add(username);
                        }                       
                    }
                }                
                
                // Every call that does not end on the duplicate warning resizes and refreshes the
                // table, even when nothing changed.
                updateRowCount();
                fireTableDataChanged();
                
            }
            catch (Throwable e)
            {
                ErrorReporter.report(e, getClass(), "NotificationsFromOtherUsersDialog.Model.setValue()");
            }
        }  
        
    }
