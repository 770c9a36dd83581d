package CVS.ui.options;

/**
 * Something that can be refreshed.
 */
public interface Refreshable2 {
    /**
     * Refreshes this object.
     */
    public void refresh();
}
