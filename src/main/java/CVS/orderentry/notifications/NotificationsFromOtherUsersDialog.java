/*
 * Builds the popup where the user chooses whether notifications from other Order Entry users cover
 * all users or only a custom list of usernames, and saves that choice. The constructor reads the
 * shared settings and copies their names into a UsersTableModel shown in a UsersTable. It also
 * wires a renderer, an editor and a Delete-key listener, each holding this dialog so they can
 * reach its fonts, table and custom-list button. The radio buttons and the Submit pane send
 * commands to onCommand. That method either enables or greys the table, or, on Ok, commits any
 * open edit and writes the model's list back to the settings and to storage. isSaved reports
 * whether the last close came through Ok rather than handleClose.
 */
package CVS.orderentry.notifications;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.panes.OkPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

class NotificationsFromOtherUsersDialog extends PopupContent
{
	/**
	 * The disabled table's background, read by UsersTable when the All option greys the table out.
	 */
	final static Color panelBackground = new Color(240,240,240);
        
        /**
         * Package-visible so that DeleteKeyListener can read and edit it directly.
         */
        JTable usersTable;     
        
        private UsersTableModel tableModel;
        
        private DeleteKeyListener keyListener;
        
        private RadioButton allUsersButton;
        /**
         * Package-visible because UsersTableModel checks its selection to decide whether cells can
         * be edited.
         */
        RadioButton customListButton;  
        
        private JLabel notesLabel;
        
        private OkPane submitButton;
        
        private boolean saved = false;
        
        /**
         * Field initialisers run before the constructor body, so font and boldFont are set before
         * the renderers and editor that read them are created.
         */
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        
        Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        
        /**
         * Used to derive the row height, table width and layout offsets.
         */
        private FontMetrics fontMetrics = FallbackFont.getMetrics(font);    
        
	NotificationsFromOtherUsersDialog()
	{           
            submitButton = new OkPane(0, 5, "Submit");
            submitButton.addListener(getActionListener());  
            
            NotificationsFromOtherUsersSettings settings = 
                OrderEntrySettings.getInstance().getAccountFilter();
            
            // The model copies these entries into its own list, so table edits do not reach the
            // settings until Ok.
            ObjectListView users = settings.getUsers();     
            
            tableModel = new UsersTableModel(this, users);
            usersTable = new UsersTable(this, tableModel);
            usersTable.setFont(font);
            usersTable.setBackground(Color.WHITE);
            usersTable.setForeground(Color.BLACK);            
            usersTable.setSelectionBackground(ThemeColors.SELECTION_BG);
            usersTable.setSelectionForeground(ThemeColors.TEXT_COLOR);
            // Registered for Object.class, which covers the single username column.
            usersTable.setDefaultRenderer(Object.class, new CenteredCellRenderer(this));
            usersTable.setDefaultEditor(Object.class, new UserCellEditor(this));
            // Five pixels of padding are added above the text height.
            usersTable.setRowHeight(fontMetrics.getHeight() + 5);
            usersTable.getTableHeader().setDefaultRenderer(new HeaderCellRenderer(this));
            usersTable.getTableHeader().setForeground(Color.BLACK);
            keyListener = new DeleteKeyListener(this);
            usersTable.addKeyListener(keyListener);
            
            allUsersButton = new RadioButton("all", Messages.getMessage("OrderEntry", "All"));
            allUsersButton.setActionCommand("all");
            allUsersButton.addActionListener(getActionListener()); 
            
            customListButton = new RadioButton("list", Messages.getMessage("OrderEntry", "Custom List"));
            customListButton.setActionCommand("list");
            customListButton.addActionListener(getActionListener());
            
            boolean filterActive = settings.isFilterActive();
            
            // All is the default when the stored list is missing, empty or inactive, and Custom
            // List is selected only when the filter is active with names.
            if((users == null) || (users.size() == 0) || !filterActive)                
                allUsersButton.setSelected(true);    
            else if(filterActive)            
                customListButton.setSelected(true); 
            
            // The group keeps the two choices mutually exclusive.
            ButtonGroup group = new ButtonGroup();
            group.add(allUsersButton);
            group.add(customListButton);
            
            // Must run after the selection above, because buildLayout reads it to decide whether
            // the note is visible.
            buildLayout();
	}       
        
        @Override
        public void destroy()
        {
            // When canClose() reports true, both the cleanup and super.destroy() are skipped.
            if(canClose())
                return;
            
            try
            {   
                font = null;
                fontMetrics = null;
                
                removeAll();   
                
                if(usersTable != null)
                {
                    usersTable.removeKeyListener(keyListener);
                    usersTable.removeAll();
                    keyListener = null;
                }
                
                // Releases only the model's own copy of the names, leaving the settings list
                // untouched.
                if(tableModel != null)
                    tableModel.clear();
                                
                allUsersButton.removeActionListener(getActionListener());
                allUsersButton.dispose();
                
                customListButton.removeActionListener(getActionListener());
                customListButton.dispose();
                
                submitButton.removeListener(getActionListener());
                submitButton.destroy();                
            }
            catch (Throwable e)
            {
                ErrorReporter.report(e, getClass());
            }   
            
            super.destroy();
        }
        
        /**
         * Stacks, from top to bottom, the question, the two radio buttons, the scrolling table,
         * the note and the Submit pane, separated by 5-pixel struts, with each horizontal row
         * padded by glue.
         */
        private void buildLayout()
        {
            ComponentPanel mainPanel = new ComponentPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));            
            
            JLabel label = new JLabel(Messages.getMessage("OrderEntry", "What Order Entry users to monitor?"));
            label.setFont(font);  
            
            ComponentPanel headerRow = new ComponentPanel();
            headerRow.setLayout(new BoxLayout(headerRow, BoxLayout.X_AXIS));   
            headerRow.add(label);            
            headerRow.add(Box.createHorizontalGlue()); 
            
            ComponentPanel buttonRow = new ComponentPanel();
            buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS)); 
            buttonRow.add(allUsersButton);
            buttonRow.add(customListButton);
            buttonRow.add(Box.createHorizontalGlue()); 
            
            JScrollPane scrollPane = new JScrollPane(usersTable);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            
            // Sized to about twenty wide characters across and ten rows down; for example, a
            // 9-pixel 'W' and 20-pixel rows ask for 180 by 200 pixels.
            int tableWidth = fontMetrics.charWidth('W') * 20; 
            int tableHeight = (usersTable.getRowHeight() * 10); 
            
            scrollPane.setPreferredSize(new Dimension(tableWidth, tableHeight));  
            
            notesLabel = new AutoSizeLabel("txt");
            notesLabel.setFont(font);
            
            String noteText = Messages.getMessage("OrderEntry", "id_notif_other_usernames_note");
            
            // The pooled builder is recycled only after toString() has produced the string, since
            // recycling hands it back for reuse.
            StringBuilder builder = StringBuilderPool.borrow();
            // The html wrapper makes Swing render the label text as HTML.
            builder.append("<html>").append("* "); 
            builder.append(noteText);
            builder.append("</html>");
            
            String noteHtml = builder.toString();
            
            StringBuilderPool.recycle(builder);
            
            notesLabel.setText(noteHtml);
                        
            ComponentPanel noteRow = new ComponentPanel();
            noteRow.setLayout(new BoxLayout(noteRow, BoxLayout.X_AXIS)); 
            noteRow.add(Box.createHorizontalStrut(3));
            noteRow.add(notesLabel);
            noteRow.add(Box.createHorizontalGlue());   
            noteRow.moveBy(tableWidth - 10, usersTable.getRowHeight() * 4);
            
            // The note concerns only the custom list, so it is hidden while All is selected.
            if(allUsersButton.isSelected())
                notesLabel.setVisible(false);
            else
                notesLabel.setVisible(true);
            
            mainPanel.add(Box.createVerticalStrut(5));   
            mainPanel.add(headerRow);    
            mainPanel.add(Box.createVerticalStrut(5));   
            mainPanel.add(buttonRow);            
            mainPanel.add(Box.createVerticalStrut(5));
            mainPanel.add(scrollPane);      
            mainPanel.add(noteRow);
            mainPanel.add(Box.createVerticalStrut(5));
            mainPanel.add(submitButton);            
            mainPanel.add(Box.createVerticalStrut(5));     
            
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5 ,5));
            setLayout(new BorderLayout());
            add(mainPanel, BorderLayout.CENTER);
        }
        
        @Override
        protected void onCommand(String cmd)
        {
            // The ButtonGroup has already moved the selection when the action fires, so the state
            // of allUsersButton decides the outcome.
            if(cmd.equals("all") || cmd.equals("list")) 
            {
                if(usersTable != null)
                {
                    if(allUsersButton.isSelected())
                    {
                        if(usersTable != null)
                            usersTable.setEnabled(false);
                        
                        if(notesLabel != null)
                            notesLabel.setVisible(false);
                    }
                    else
                    {
                        if(usersTable != null) 
                            usersTable.setEnabled(true); 
                        
                        if(notesLabel != null)
                            notesLabel.setVisible(true);
                    }
                }
            }           
            
            if(cmd.equals("Ok"))
            {
                // A name typed but not yet confirmed is still in the editor, so its value is
                // pushed through setValueAt before the list is copied.
                if(usersTable.isEditing())
                {
                    int r = usersTable.getEditingRow();
                    
                    TableCellEditor editor = usersTable.getCellEditor(r, 0);                      
                    Object o = editor.getCellEditorValue();
                    
                    usersTable.setValueAt(o, r, 0);
                }
                
                saved = true;            
                
                ObjectList users = tableModel.copyUsers();
                boolean useList = customListButton.isSelected(); 
                
                // An empty list is saved as all users, even when Custom List is selected.
                if(users.size() == 0)
                    useList = false;
                
                NotificationsFromOtherUsersSettings settings =
                    OrderEntrySettings.getInstance().getAccountFilter();
                
                // update replaces the flag and the names together, and save then persists them.
                settings.update(useList, users.getView());
                settings.save();
                
                hidePopup();
            }
        }
        
        @Override
        public void handleClose()
        {
            // Closing without Ok marks the popup unsaved, even after an earlier Ok.
            saved = false;
            super.handleClose();
        }   
        
        boolean isSaved()
        {
            return saved;
        }
}
