package CVS.history.dropdown;

import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * GUI panel to manage the server history.
 */
class ServerHistoryPanel extends PopupContent {
    
    // == Components ==
    // -- controlBar --
    // Button bar at the bottom.
    private ControlPane buttonBar;
    
    // -- removeButton --
    // Remove entries from the list.
    private BevelButton removeButton;
    // -- moveUpButton --
    // Moves the selected element up one position.
    private IconButton moveUpButton;
    // -- moveDownButton --
    // Moves the selected element down one position.
    private IconButton moveDownButton;
    
    // -- list --
    ActionValueList list;
    // -- listModel --
    // Underlying list model.
    HistoryListModel listModel;
    
    // == Minor objects ==
    // -- selectionListener --
    // Listens to selection changes.
    private HistorySelectionListener selectionListener;   
    
    // -- font --
    // Font used to format the list.
    private Font font;
    
    /**
     * Create a new panel.
     */
    public ServerHistoryPanel() {
        // The constructor order matters: initList creates the list and buttons, initLayout places
        // them, and updateButtons needs the selection listener that initList creates.
        this.setTitle(Messages.getMessage("General", "id_manage_server_history"));
                
        // Create the list.
        initList();
        
        // Layout.
        initLayout();
        
        // Manage the buttons.
        updateButtons();
    }
    
    @Override
    public void destroy() {
        if ( canClose() )
            return;
        
        // destroy releases the bar, the three side buttons and the list. The selection listener is
        // detached before the list is disposed.
        buttonBar.destroy();
        removeButton.dispose();
        moveUpButton.dispose();
        moveDownButton.dispose();
        list.removeListSelectionListener(selectionListener);
        list.dispose();
        
        font = null;
        
        listModel = null;
        
        selectionListener = null;
        
        super.destroy();
    }
    
    /**
     * Fit the panel to the screen before it is shown
     * to the user.
     */
    @Override
    protected void beforeShow() {
        super.beforeShow();
        
        // The panel is fitted to the screen each time it is about to be shown.
        fitToScreen();
    }
    
    /**
     * Initialize the list.
     */
    private void initList() {        
        // Get the font to use for formatting.
        font = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
        // These metrics size both the rows and the buttons. Row and button height is the line
        // height plus 5, never below 25. A 16 px line gives 25 and a 22 px line gives 27.
        FontMetrics metrics = FallbackFont.getMetrics(font);
        
        // Compute the list item height, and button size.
        final int itemHeight = Math.max( metrics.getHeight() + 5, 25 );
        
        // -- listModel --
        // Create the model.
        listModel = new HistoryListModel(this);
        // Load the history entries.
        ServerHistory history = ServerHistory.getInstance();
        ObjectListView entries = history.getEntries();
        // The model copies the entries into its own list. Edits in this panel do not touch
        // ServerHistory until Apply is pressed.
        listModel.setHistory(entries);

        // --- list ---
        list = new ActionValueList( "" );
        // Allow multiple selection.
        list.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        
        // Add the model.
        list.setModel( listModel );
        // Format the list items.
        list.setFont( font );

        // Add a custom selection listener.
        selectionListener = new HistorySelectionListener(this);
        // Each selection change stores the selected values and re-enables the side buttons.
        list.addListSelectionListener(selectionListener);
        
        // == Button bar ==
        // The bar is positioned at the bottom of the window.
        buttonBar = new ControlPane( BoxLayout.X_AXIS ,10 );
        // Add two buttons, to either apply or cancel the modifications.
        buttonBar.addTextButton("Apply", Messages.getMessage("General", "Apply"));
        // "Apply" and "Cancel" are the command strings onCommand compares. The second argument is
        // only the displayed text.
        buttonBar.addTextButton("Cancel", Messages.getMessage("General", "Cancel"));
        // Render the buttons accordingly.
        buttonBar.setControlUI("Apply", StyledButtonUI.createConfirmation());
        buttonBar.setControlUI("Cancel", StyledButtonUI.createRegular());
        // Trigger the action commands when the buttons are pressed.
        buttonBar.onAction();
        // Button presses reach onCommand through the popup's action listener.
        buttonBar.addListener( getActionListener() );
        
        // == Side panel ==
        // Utility buttons to "Move Up", "Move Down" or "Remove" selected elements.
        // -- Remove --
        String removeStr = Messages.getMessage("General", "Remove");
        // Compute the button width.
        final int buttonWidth = metrics.stringWidth(removeStr) + 10;
        // Create the "Move up" button.
        moveUpButton = new IconButton("Move Up", IconLoader.loadIcon("^"));
        // All three side buttons use the same width: the width of the localized "Remove" text plus
        // 10. For example, text 40 px wide gives 50 px buttons.
        moveUpButton.setFixedSize(buttonWidth, itemHeight);
        // This button's command "Move Up" is matched in onCommand, and "Move Down" below is
        // matched the same way.
        moveUpButton.addFireListener( getActionListener() );
        // Create the "move down" button.
        moveDownButton = new IconButton("Move Down", IconLoader.loadIcon("v"));
        moveDownButton.setFixedSize(buttonWidth, itemHeight);
        moveDownButton.addFireListener( getActionListener() );
        // Create the "remove" button.
        removeButton = new BevelButton("Remove Selected");
        // onCommand matches the string "Remove Selected" given to the constructor. setText changes
        // only the visible label.
        removeButton.setText(removeStr);
        removeButton.setFixedSize(buttonWidth, itemHeight);
        removeButton.addFireListener( getActionListener() );
    }
    
    /**
     * Format the panel.
     */
    private void initLayout() {
        // The list area is 10 line heights tall and 25 widths of "W" wide. A 16 px line and an 11
        // px "W" give 275 x 160 px.
        FontMetrics metrics = FallbackFont.getMetrics(font);
        
        // Compute how many lines we want to show (10).
        final int height = metrics.getHeight() * 10;
        // Compute the length of 25 chars.
        final int width = metrics.stringWidth("W") * 25;
          
        // == Side panel ==
        // ... glue ...
        // -- Move Up --
        // -- Move Down --
        // --- Remove ---
        // ... glue ...
        ComponentPanel sidePanel = new ComponentPanel();
        // Setup the layout.
        sidePanel.setLayout(new BoxLayout(sidePanel, BoxLayout.Y_AXIS));
        
        // Leading glue; together with the trailing glue it centers the buttons vertically.
        sidePanel.add(Box.createVerticalGlue());
        
        // Add the move up and move down buttons.
        sidePanel.add(moveUpButton);
        // The vertical glue before and after these buttons centres the group vertically.
        sidePanel.add(moveDownButton);
        
        // Add a separator.
        sidePanel.add(Box.createVerticalStrut(10));
        
        // Add the remove button.
        sidePanel.add(removeButton);
        
        // Trailing glue.
        sidePanel.add(Box.createVerticalGlue());
        
        // --- scrollPanel ---
        // Scrolling panel for the list.
        JScrollPane scrollPanel = new JScrollPane(list);
        // Size the scroll pane.
        // The size is based on the font, and how many
        // lines must be displayed (see above for detail).
        Dimension preferredSize = new Dimension( width, height );
        // Preferred, minimum and maximum sizes are the same, so the layout can neither stretch nor
        // shrink the list.
        scrollPanel.setPreferredSize(preferredSize);
        scrollPanel.setMaximumSize(preferredSize);
        scrollPanel.setMinimumSize(preferredSize);
        
        // == this ==
        int vgap = 5;
        // A 5 px gap separates the centre list from the side panel and from the button bar.
        int hgap = 5;
        // A border layout, so that scrollPanel can be
        // positioned in the center, and side panel and
        // button bar to the right and bottom respectively.
        setLayout(new BorderLayout(hgap, vgap));
        // -- scrollPanel --
        // The scrolling panel for the list.
        add( scrollPanel, BorderLayout.CENTER );
        // -- sidePanel --
        // East of the dialog.
        add( sidePanel, BorderLayout.EAST );
        // -- controlBar --
        // South of the dialog.
        add( buttonBar, BorderLayout.SOUTH );
        
        // Add an empty border.
        int vBorder = 5;
        int hBorder = 5;
        // Adds a 5 px empty margin on all four sides.
        setBorder(BorderFactory.createEmptyBorder(vBorder, hBorder, vBorder, hBorder));
    }

    // == Methods ==
    /**
     * Load the list model with history entries.
     * 
     * @param entries The history entries.
     */
    public void setHistory(ObjectListView entries) {
        // The call is ignored once closing has begun or when entries is null.
        if ( canClose() || entries == null )
            return;
        
        // Update the history list.
        listModel.setHistory(entries);
        // Refresh the ui.
        list.setModel( listModel );
    }
    
    // == Actions ==
    /**
     * Enable / disable the "Move Up", "Move Down" & "Remove" buttons.
     */
    final void updateButtons() {
        // Called from the constructor and on every selection change.
        if ( canClose() )
            return;
        
        // A move button is enabled only if every selected entry can move. A single entry at the
        // edge disables it.
        moveUpButton.setEnabled( selectionListener.canMoveUp() );
        moveDownButton.setEnabled( selectionListener.canMoveDown() );
        removeButton.setEnabled( selectionListener.hasSelection() );
    }
    
    /**
     * Trigger an action.
     * 
     * Handle the action triggered by the buttons.
     * 
     * @param commands The command description.
     */
    @Override
    protected void onCommand(String commands) {
        // Commands are compared as exact strings, and any other command is ignored.
        if ( commands.equals("Apply") ) {
            // Transfer the new history to the server history.
            ServerHistory.getInstance().setEntries(listModel.getHistory());
            // Apply writes the edited list to ServerHistory before closing. Cancel closes without
            // writing.
            requestClose();
        }
        else if ( commands.equals("Cancel") ) {
            requestClose();
        }
        else if ( commands.equals("Remove Selected") ) {
             // Get the selected elements.
             java.util.List selection = selectionListener.getSelected();

             // Remove the selected items.
             if ( selection != null ) {
                 // Remove all elements from the selection.
                 for ( int i = 0; i < selection.size(); i++ ) {
                     // Entries are removed by identity, and null selections are skipped.
                     Object item = selection.get(i);
                     if ( item != null )
                         listModel.removeItem( item );
                 }
                 
                 // Create a new list model.
                 HistoryListModel newModel = new HistoryListModel(this);
                 // HistoryListModel fires no list-data events. A fresh model built from the
                 // remaining entries is installed, so the JList sees the new size.
                 newModel.setHistory(listModel.getHistory());
                 listModel = newModel;
                 list.setModel(listModel);
             }
        }
        else if ( commands.equals("Move Down") )
            moveSelected(true);
        else if ( commands.equals("Move Up") )
            moveSelected(false);
    }
    
    // Move the selected entries up one index,
    // or down depending on the input parameter.
    private void moveSelected(boolean isDown) {
        // The call does nothing without a selection or once closing has begun.
        if ( canClose() || !selectionListener.hasSelection() )
            return;

        // Get the selected entries.
        java.util.List indices = selectionListener.getSelected();

        // The selection arrives in ascending index order. Moving down must start from the bottom.
        // With A,B selected at 0 and 1, moving A first gives B,A, and then moving B restores A,B.
        // Starting from B gives A,C,B and then C,A,B.
        if ( isDown ) { 
            // Reverse if we move down.
            java.util.List newValue = new ArrayList(indices);
            Collections.reverse(newValue);
            indices = newValue;
        }

        // Compute the new element indices.
        int[] newIndices = new int[ indices.size() ];        
        // Move all entries.
        int idx = 0;
        // Each new index is the entry's index before the move, plus or minus 1.
        for ( Object rawEntry : indices ) {
            // Get the entry index.
            int entryIdx = listModel.indexOf(rawEntry);

            // Check that the entry is a server entry.
            if ( !(rawEntry instanceof ServerEntry) )
                continue;
            
            // Cast to a server entry.
            ServerEntry entry = (ServerEntry) rawEntry;
            
            // Move down.
            if ( isDown ) {
                // The index adjustment below assumes the move happened. updateButtons disables
                // Move Down whenever a selected entry is last.
                listModel.moveDown(entry);
                // Compute the new index position.
                entryIdx += 1;
            }
            else { // move up.
                listModel.moveUp(entry);
                // Compute the new index position.
                entryIdx -= 1;
            }

            // Store the new index of the entry.
            newIndices[idx] = entryIdx;
            idx++;
        }

        // Reselect the moved items.
        list.setSelectedIndices( newIndices );

        // Refresh the ui.
        list.revalidate();
        // The list is repainted so the reordered rows show, because the model fires no change
        // events.
        list.repaint();      
    }
}
