/*
 * Worker thread job that reads the active theme id from ThemesManager when it runs, then hands
 * that id and the theme list to the owner's updateThemeAsync.
 */
package CVS.themes;

import CVS.collections.ObjectListView;
import CVS.util.WorkerThread;

class ThemeSaveTask extends WorkerThread
{
  final ObjectListView themes;

  final ThemesManagerDialog owner;

  ThemeSaveTask(ThemesManagerDialog _owner, String id, ObjectListView _themes)
  {
    super(id);
    themes = _themes;
    owner = _owner;
  }


  @Override
protected void doWork()
{
  String themeId = ThemesManager.getInstance().getActiveThemeId();
  owner.updateThemeAsync(themes, themeId);
}
}
