package CVS.charts.tools;

/**
 * Notified when the list of favorite tools changes.
 */
public interface FavoritesListener {
    
    /**
     * Called once after each favorite that is added or removed.
     */
    void refresh();

}
