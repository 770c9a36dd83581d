/*
 * Observable model over the theme list kept by ThemesManager. Adding, removing, updating and
 * renaming each go to ThemesManager and then notify every observer through onThemesUpdated.
 * scheduleRefresh runs a ThemesModelTask that notifies closed, rebuilds the list and then notifies
 * refreshed. Each notification builds a fresh list for each observer.
 */
package CVS.themes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.Enumeration;
import java.util.Iterator;

class ThemesModel extends LifecycleObject
{
  private ObjectList observers = new ObjectList();

  public ThemesModel()
  {
  }



  /**
   * release observed object
   */
  @Override
protected void release()
  {
    // The guard makes a repeated release return at once, so the observer list is released only
    // once.
    if(isReleased2())
      return;

    observers.release();

    super.release();
  }
  



  public void scheduleRefresh()
  {
    SwingUtils.runLargeOperation(new ThemesModelTask(this));
  }


  /**
   * The list starts with a newly created "Default" theme, followed by getAllThemes and then
   * getThemes. An error is reported, and whatever was added before it is still returned.
   */
  final ObjectListView buildThemes()
  {
    ObjectList v = new ObjectList();
    try
    {
      // build new vector with themes
      // - build new list
      v.add(new Theme2("Default"));
      Enumeration e = ThemesManager.getInstance().getAllThemes();
      while(e.hasMoreElements())
        v.add((Theme2)e.nextElement());

      e = ThemesManager.getInstance().getThemes();
      while(e.hasMoreElements())
        v.add((Theme2)e.nextElement());
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t, getClass(), "ThemesModel.buildThemesVector() - ");
    }

    return v.getView();
  }


  private void notifyUpdated()
  {
    // buildThemes runs inside the loop, so with three observers the list is built three times and
    // each observer gets its own view.
    Iterator iterator = observers.iterator();
    while(iterator.hasNext())
      ((ThemesListener)iterator.next()).onThemesUpdated(buildThemes());
  }


  final void notifyRefreshed()
  {
    Iterator iterator = observers.iterator();
    while(iterator.hasNext())
      ((ThemesListener)iterator.next()).onThemesRefreshed(buildThemes());
  }


  final void notifyClosed()
  {
    Iterator iterator = observers.iterator();
    while(iterator.hasNext())
      ((ThemesListener)iterator.next()).onThemesClosed();
  }


  public void addObserver(ThemesListener observer)
  {
    observers.add(observer);
  }
  


  public void addTheme(ThemeSettings settings)
  {
    ThemesManager.getInstance().addTheme(settings.getName(), settings.getColor(), settings.isBlackAndWhiteForeground(), settings.usesOddEvenRowsColor());
    notifyUpdated();
  }
  


  public void removeTheme(Theme2 theme)
  {
    // A null theme returns early without notifying any observer.
    if(theme == null)
      return;
    ThemesManager.getInstance().removeTheme(theme);
    notifyUpdated();
  }
  

  
  public void updateTheme(Theme2 p_theme, ThemeSettings settings)
  {
    // The theme is updated under its existing id, so the name in settings may differ from the
    // current name.
    String id = p_theme.getId();
    ThemesManager.getInstance().updateTheme(id, p_theme, settings.getName(), settings.getColor(), settings.isBlackAndWhiteForeground(), settings.usesOddEvenRowsColor());
    notifyUpdated();
  }
    

  
  public void renameTheme(Theme2 theme, String newName)
  {
    // Renaming goes through cloneThemeAs with the new name, and no separate remove call is made
    // here.
    ThemesManager.getInstance().cloneThemeAs(theme, newName);
    notifyUpdated();
  }
  

}
