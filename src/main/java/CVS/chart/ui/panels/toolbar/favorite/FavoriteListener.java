package CVS.chart.ui.panels.toolbar.favorite;

/**
 * Implemented by controllers that wish to be notified of favorite events originating from a {@link FavoriteToolItem}.
 */
public interface FavoriteListener {
  /**
   * Adds a tool id to the set of favorite tools
   * @param id the id of the tool
   */
  void addFavorite( String id );
  /**
   * Removes a tool id from the set of favorite tools
   * @param id the id of the tool
   */
  void removeFavorite( String id );
}
