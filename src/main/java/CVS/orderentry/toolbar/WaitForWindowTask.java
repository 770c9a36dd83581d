/*
 * Blocks its thread, polling every 100 ms until the application has a visible active window, then
 * queues the owner toolbar's account field resize on the event thread.
 */
package CVS.orderentry.toolbar;

import CVS.CVSApplication;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.awt.Component;
import java.util.Objects;

/**
 * Waits for a window to be made active
 */
class WaitForWindowTask
    extends RunnableTask
{
    Component window=null;

    WaitForWindowTask(OrderEntryToolbarOwner owner) {
        this.owner=Objects.requireNonNull(owner);
    }

    final OrderEntryToolbarOwner owner;

    @Override
    public void execute() {
        while(((window=CVSApplication.getInstance().getActiveWindow2())==null)||(!window.isVisible())) {
            try {
                WorkerThread.sleep(100L);
            } catch(Throwable err) {
                // A failed or interrupted sleep ends the wait early; the null check below then
                // decides whether to resize.
                break;
            }
        }
        if(window==null) {
            return;
        }

        SwingUtils.invokeLater(()->owner.toolbar.resizeAccountField());
    }
}
