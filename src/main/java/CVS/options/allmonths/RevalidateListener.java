/*
 * Listener whose events refresh the owner's tables and then revalidate the scroll pane, so its
 * layout picks up the new content.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

class RevalidateListener implements SimpleListener
{
  final AllMonthsPanel owner;

  RevalidateListener(AllMonthsPanel owner)
  {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void onEvent()
  {
    owner.refreshTables();

    owner.scrollPane.revalidate();
  }

}
