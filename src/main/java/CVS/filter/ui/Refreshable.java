package CVS.filter.ui;

/**
 * BaseFilterPanel calls refresh() on its listener after a filter change.
 */
public interface Refreshable {

    /**
     * Causes a component to refresh its internal state.
     */
    void refresh();
}
