package CVS.orders.table.filter;

import CVS.G.filter.manager.FilterApplyListener;

import java.util.Objects;

/**
 * This filter listener calls the rebuild method of filtered entry list.
 */
class RebuildHandler implements FilterApplyListener {

    /**
     * This final field holds a link on filtered entry list.
     */
    final FilteredEntryList owner;

    /**
     * Initializes an instance of filter listener.
     */
    RebuildHandler(FilteredEntryList owner) {
        // Fails at construction rather than on the first reset.
        Objects.requireNonNull(owner);

        this.owner = owner;
        
    } // RebuildHandler( )

    /**
     * This event is fired by filter manager after filters changes.
     */
    @Override
    public void onReset() {
        // Every filter reset triggers a full rebuild of the owning list.
        owner.rebuild();
        
    } // onReset( )

} // RebuildHandler
