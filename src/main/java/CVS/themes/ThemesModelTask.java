/*
 * Runs a three-phase refresh for ThemesModel: prepare notifies closed, doWork builds the theme
 * list, and complete notifies refreshed.
 */
package CVS.themes;

import CVS.util.LargeOperation;

class ThemesModelTask extends LargeOperation
{
  final ThemesModel owner;

  ThemesModelTask(ThemesModel _owner)
  {
    owner = _owner;
  }


  public void prepare()
  {
    owner.notifyClosed();
  }


  public void doWork()
  {
    owner.buildThemes();
  }


  public void complete()
  {
    owner.notifyRefreshed();
  }
}
