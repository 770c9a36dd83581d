package CVS.history.dropdown;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Font;

import javax.swing.BoxLayout;

/**
 * List in the pad.
 */
class DropdownPadList extends ComponentPanel
implements DropdownItemListener {
    
    /**
     * This is a fixed pool of five items, created once in the constructor. Later refreshes show,
     * hide and relabel these items and never create new ones.
     */
    private ObjectList items;
    private HistoryPager listModel;
    private PadListWheelListener wheelListener;
    
    private ServerHistoryModel historyModel;
    
    private DropdownPadListener panelListener;
    
    /**
     * Create a new pad list.
     */
    public DropdownPadList(DropdownPadListener panelListener, ServerHistoryModel model) {
        super();
        
        this.historyModel = model;
        this.panelListener = panelListener;
        
        // Create a new pager for the list.
        items = new ObjectList();
        listModel = new HistoryPager();
        
        // Create the items for the list.
        for ( int i = 0; i < 5; i++ ) 
            items.add(new DropdownPadItem(this));

        // -- wheelListener --
        // Used to scroll the list with the mouse wheel.
        wheelListener = new PadListWheelListener(this);
        // Wheel rotation scrolls the pager, and the five items are then refilled.
        addMouseWheelListener(wheelListener);
    }

    @Override
    public void destroy() {
        if ( canClose() )
            return;
        
        removeMouseWheelListener(wheelListener);
        wheelListener = null;
        
        listModel.release();
        items.release();
        
        panelListener = null;
        
        super.destroy();
    }
    
    /**
     * Build the list items.
     * Add all items to the list, and set the list background.
     * The method does not clear previous content.
     */
    private void buildItems() {
        // If no items have been created, simply return.
        if ( items.size() == 0 )
            return;
        
        // Use a vertical box layout so that we create the 
        // impression of a list - a vertical flow.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        // Every pooled item is added again, including the ones updateItems has just hidden.
        for ( int i = 0; i < items.size(); i++ ) {
            // Get the item.
            DropdownPadItem item = (DropdownPadItem) items.get(i);
                
            // Add the item.
            add(item);
        }
        
        // Setup the background.
        setBackground(ThemeColors.ON_DARK_TEXT);
    }
    
    /**
     * Refresh the items.
     * 
     * Allows the UI items to match the ones in the model.
     * The components are removed, then re-added to the list,
     * and finally the list is revalidated.
     * If not called on the event thread, the work is
     * delegated to the event thread.
     * The panel listener, if attached, is notified afterwards.
     */
    private void refreshItems() {
        // If not on the event thread, delegate the work
        // to the thread.
        if ( !SwingUtils.isOnEventThread() ) {
            // The call re-posts itself and returns, so a caller off the event thread returns
            // before the items change.
            SwingUtils.invokeLater(()->refreshItems());
            return;
        }
        
        // Update the list items reference.
        updateItems();
        
        // Remove and re-add all items.
        removeAll();
        // Values and visibility are updated first. The children are then rebuilt and revalidate
        // forces a new layout before the listener is told.
        buildItems();
        revalidate();
        
        // Notify the pad listener.
        if ( panelListener != null )
            panelListener.listChanged();
    }
    
    /**
     * Item i shows visible entry i, and items past the number of visible entries are hidden. A
     * null entry leaves that item with its previous value. The underlying list stays locked while
     * it is read.
     */
    private void updateItems() {
        try {
            // Get the current entries being displayed to the user.
            ObjectListView entries = listModel.getVisibleEntries();
            
            // Get the underlying list.
            Object entriesList = entries.getList();
            
            // Update all items.
            synchronized( entriesList ) {
                for ( int i = 0; i < items.size(); i++ ) {
                    // Get the item.
                    DropdownPadItem item = (DropdownPadItem) items.get(i);

                    // == Size ==
                    // Reset the size.
                    item.setPreferredSize(null);

                    // Update content.
                    if ( i >= entries.size() )
                        item.setVisible(false);
                    else {
                        // Visibility is restored here because an earlier, shorter page may have
                        // hidden this item.
                        item.setVisible(true);

                        // Get the content for the item.
                        ServerEntry entry = (ServerEntry) entries.get(i);

                        // Set the value for the item.
                        if ( entry != null )
                            item.setValue(entry);
                    }
                }
            }
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Dropdown Pad List - update items");
        }
    }
    
    public void populate(ObjectListView data) {
        // Null data is ignored, and the current items stay as they are.
        if ( data == null )
            return;
        
        try {
            // Update the list model.
            listModel.setEntries(data);

            // Refresh the list.
            refreshItems();
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Dropdown Pad List - Populate");
        }
    }
    
    @Override
    public void itemSelected(DropdownPadItem item) {
        // Selection is handled only while a panel listener is attached, which destroy ends. The
        // listener is told first. The chosen value is then added to the pager, the items are
        // refreshed, and the full entry list is pushed to the history model, which notifies its
        // own listeners.
        if ( panelListener != null ) {
            // Notify the listener.
            panelListener.itemSelected(item);
            
            // Update the history list.
            listModel.addEntry(item.getValue());
            refreshItems();
            
            // Update the model.
            historyModel.setHistory( listModel.getAllEntries() );
        }
    }
    
    /**
     * direction is passed to the pager unchanged. When it comes from the wheel, it is the wheel
     * rotation count.
     */
    public void scroll(int direction) {
        try {
            // Update the list model
            listModel.scroll(direction);
            
            // Refresh the list.
            refreshItems();
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "QCCB - pad list - scroll");
        }
    }
    
    /**
     * Check if pagination is possible.
     * 
     * @return 'true' is pagination down is possible.
     */
    public boolean hasPrevious() {
        return listModel.isAtStart();
    }
    
    /**
     * Check if pagination is possible.
     * 
     * @return 'true' is pagination up is possible.
     */
    public boolean hasNext() {
        return listModel.isAtEnd();
    }
    
    /**
     * Use the input font.
     * @param font The new font.
     */
    public void applyFont(Font font) { 
        if ( font == null || canClose() )
            return;
        
        // Set the font for all items.
        for ( int i = 0; i < items.size(); i++ ) {
            DropdownPadItem item = (DropdownPadItem) items.get(i);
            
            // Null slots in the pool are skipped.
            if ( item != null )
                item.applyFont(font);
        }
    }
}
