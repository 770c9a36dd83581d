/*
 * Selects in the owner's themes panel the theme whose id equals themeName, using a linear scan and
 * case-sensitive String.equals. If no theme matches, it selects element 0, which
 * ThemesModel.buildThemes fills with "Default". An empty list fails at that get(0).
 */
package CVS.themes;

import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

import java.util.Iterator;

class ThemeSelectTask extends RunnableTask
{
  final ObjectListView themes;
  final String themeName;

final ThemesManagerDialog owner;

ThemeSelectTask(ThemesManagerDialog _owner, ObjectListView _themes, String _themeName)
{
  themes = _themes;
  themeName = _themeName;
  owner = _owner;
}


@Override
protected void execute()
{
  Iterator itr = themes.iterator();
  Theme2 currentTheme;
  while(itr.hasNext())
  {
    currentTheme = (Theme2)itr.next();
    if(currentTheme.getId().equals(themeName))
    {
    owner.themesPanel.setSelectedTheme(currentTheme, true);
      return;
    }
  }
  
  // swith to default if theme is not found
  owner.themesPanel.setSelectedTheme((Theme2)themes.get(0), true);
}
}
