/*
 * Worker task that calls StripsPanel.reloadData from doWork. StripsPanel starts it once, at the
 * end of its constructor.
 */
package CVS.contractview;

import java.util.Objects;

import CVS.util.WorkerThread;

class StripsInitTask extends WorkerThread
{
    final StripsPanel panel;

    StripsInitTask(StripsPanel panel, String name)
    {
        super(name);

        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void doWork()
    {
        panel.reloadData();
    }
}
