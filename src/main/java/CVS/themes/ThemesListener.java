package CVS.themes;

import CVS.collections.ObjectListView;

/**
 * Interface for themes listener
 */
interface ThemesListener
{

  /**
   * Theme names was updated
   * @param themesListView 
   */
  public void onThemesUpdated(ObjectListView themesListView);

  /**
   * Theme names was refreshed
   * @param themeNames 
   */
  public void onThemesRefreshed(ObjectListView themeNames);

  /**
   * Themes list was closed
   */
  public void onThemesClosed();
}
