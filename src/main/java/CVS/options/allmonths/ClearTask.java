/*
 * Worker task that refreshes the owner's tables, re-enables the options table, clears the color
 * bar text and scrolls to the nearest strike.
 */
package CVS.options.allmonths;

import CVS.util.WorkerThread;

import java.awt.Point;
import java.util.Objects;

class ClearTask extends WorkerThread
{

  final AllMonthsPanel owner;

  ClearTask(AllMonthsPanel owner, String name)
  {
    super(name);

    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void doWork()
  {
    // Restored after refreshTables and before the strike scroll, so the left view keeps its place.
    Point position = owner.leftScroll.getViewport().getViewPosition();

    owner.refreshTables();

    owner.optionsTable.setEnabled(true);

    owner.colorBar.setText("");

    owner.leftScroll.getViewport().setViewPosition(position);

    owner.scrollToNearestStrike();
  }
}
