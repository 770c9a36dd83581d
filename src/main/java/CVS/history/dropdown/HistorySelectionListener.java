package CVS.history.dropdown;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Selection listener for the history list.
 */
class HistorySelectionListener
implements ListSelectionListener {
    
    /**
     * This panel's listModel and list are read on every selection change.
     */
    final ServerHistoryPanel panel;
    
    // == Status ==
    // -- selected --
    // Selected items in the list.
    private java.util.List selected;
    
    public HistorySelectionListener(ServerHistoryPanel panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
    }
        
    /**
     * Get the selected elements.
     */
    public java.util.List getSelected() {
        // Null until the first selection event. After that, it holds the selected values in
        // ascending index order.
        return selected;
    }

    /**
     * Check that the selection can be moved up one index position. 
     * @return 'true' if all elements can be moved up, false otherwise.
     */
    public boolean canMoveUp() {
        // False with no selection. Otherwise it is false as soon as any selected entry is at index
        // 0.
        if ( !hasSelection() )
            return false;

        boolean up = true;

        for ( int i = 0; i < selected.size(); i++ ) {
            Object item = selected.get(i);

            // The index of the selection.
            int idx = panel.listModel.indexOf(item);

            // If an entry is the first, it cannot move up.
            if ( idx == 0 ) {
                up = false;
                break;
            }
        }

        return up;
    }
    
    /**
     * Check that the selection can be moved down one index position. 
     * @return 'true' if all elements can be moved down, false otherwise.
     */
    public boolean canMoveDown() {
        if ( !hasSelection() )
            return false;
        
        boolean down = true;

        for ( int i = 0; i < selected.size(); i++ ) {
            Object item = selected.get(i);

            // The index of the selection.
            int idx = panel.listModel.indexOf(item);

            // If an entry is the last, it cannot move down.
            if (idx == panel.listModel.getSize() - 1) {
                // The last index is getSize() - 1. With 5 entries, a selected entry at index 4
                // blocks moving down.
                down = false;
                break;
            }
        }

        return down;
    }
    
    /**
     * Checks if a selection has been made.
     * @return 'true' if at least one item is selected.
     */
    public boolean hasSelection() {
        return selected != null && selected.size() > 0;
    }

    /**
     * Every selection event is handled, including adjusting ones, so the buttons follow a drag
     * selection live.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Get the current selected entries.
        selected = panel.list.getSelectedValuesList();
        
        // Manage the buttons.
        panel.updateButtons();
    }  
}
