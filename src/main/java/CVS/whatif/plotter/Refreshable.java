package CVS.whatif.plotter;

/**
 * Provides an entry point for refreshing the plots after a setting has been changed.
 */
public interface Refreshable {
    /**
     * Refresh the plots in all associated components.
     */
    abstract void refresh();
}
