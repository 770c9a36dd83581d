package CVS.history.dropdown;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Objects;

import javax.swing.AbstractListModel;

/**
 * Keeps its own copy of the entries. Nothing here fires list-data events, so a JList sees changes
 * only after setModel or a repaint.
 */
class HistoryListModel
extends AbstractListModel {
    
    final ServerHistoryPanel panel;
    
    // -- history --
    // The data in the list.
    private ObjectList history;
    
    /**
     * Create a new list model.
     */
    public HistoryListModel(ServerHistoryPanel panel) {
        super();
        
        this.panel = Objects.requireNonNull(panel);
        
        // Create an empty list.
        history = new ObjectList();
    }

    /**
     * Replaces the whole content. The entries are copied into this model's list.
     */
    public void setHistory(ObjectListView entries) {
        clear();
        history.addAll(entries);
    }
    
    private void clear() {
        if ( getSize() == 0 )
            return;
        
        history.clear();
    }
    
    /**
     * Move up entry from one position.
     * @param entry The entry to move up.
     */
    public void moveUp(ServerEntry entry) {
        if ( entry == null )
            return;

        int idx = history.indexOf(entry);

        // Example: in [A,B,C], moveUp(C) finds index 2, removes C to get [A,B], and inserts it at
        // 1 to give [A,C,B]. The first entry, or an entry not found, is left as is.
        if ( idx > 0 ) {
            
            // Remove the element, and update the item index.
            history.removeRange(idx, 1);
            idx -= 1;

            // Add the entry one position to the left.
            history.insert( entry, idx );
        }
    }
    
    /**
     * Move the entry down from one position in the list.
     * @param entry The entry to move.
     */
    public void moveDown(ServerEntry entry) {
        if ( entry == null )
            return;

        int idx = history.indexOf(entry);
        
        // Example: in [A,B,C], moveDown(A) removes A to get [B,C] and inserts it at 1 to give
        // [B,A,C]. The last entry, or an entry not found, is left as is.
        if ( idx >= 0 && idx < getSize() - 1) {
            // Remove the entry from the list and update the index.
            history.removeRange(idx, 1);
            idx += 1;

            // Add the entry one position to the right.
            history.insert( entry, idx );
        }
    }
    
    // == Methods ==
    @Override
    public int getSize() {
        return history == null ? 0 : history.size();
    }
    
    public ServerEntry getItemAt(int i) {
        // Returns null when the model is empty. Otherwise the index is passed to the list
        // unchecked.
        return getSize() == 0 ? null : (ServerEntry) history.get(i);
    }

    public int indexOf(Object e) {
        if ( !(e instanceof ServerEntry) )
            return -1;

        ServerEntry entry = (ServerEntry) e;
        // Returns -1 for a value that is not a ServerEntry, and for an empty model.
        return getSize() == 0 ? -1 : history.indexOf(entry);
    }

    public ObjectListView getHistory() {
        return history == null ? null : history.getView();
    }

    public void removeItem(Object e) {
        if ( e == null || getSize() == 0 )
            return;

        if ( e instanceof ServerEntry ) {
            ServerEntry entry = (ServerEntry) e;
            // Removal is by identity, so an equal but distinct entry stays in the list.
            history.removeIdentity(entry);
        }
    }

    @Override
    public Object getElementAt(int i) {
        return getItemAt(i);
    }
}
