package CVS.chart.ui.panels.toolbar.favorite;

/**
 * Owner of a {@link FavoriteButton}: tells the button whether its tool is a favorite.
 */
public interface ClickHandler {
  /**
   * @return true if the star should be drawn filled
   */
  boolean isFavorite();
}
