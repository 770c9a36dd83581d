package CVS.themes;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the commands of the themes manager's buttons and previews to the dialog.
 */
class AppController implements StringActionListener
{
  final ThemesManagerDialog owner;

  AppController(ThemesManagerDialog owner)
  {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void actionPerformed(String command)
  {
    owner.handleAction(command);
  }
}
