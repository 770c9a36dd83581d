/*
 * Worker task that reapplies the owner's current font size, rebuilds the button panel, then
 * revalidates the center table and repaints the owner.
 */
package CVS.options.allmonths;

import CVS.util.WorkerThread;

import java.util.Objects;

class ResizeTask extends WorkerThread
{

  final AllMonthsPanel owner;

  ResizeTask(AllMonthsPanel owner, String name)
  {
    super(name);

    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void doWork()
  {

    owner.applyFontSize(owner.fontHolder.getFont().getSize());

    owner.rebuildButtonPanel();

    owner.centerTable.revalidate();

    owner.repaint();

  }
}
