/*
 * Waits, when needed, for the owner's parent component and then hands itself to a
 * DeferredUpdateTask on the event dispatch thread. The constructor only stores its arguments for
 * that later step.
 */
package CVS.orderentry;

import CVS.ProductConfig;
import CVS.orderentry2.OrderList;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;
import CVS.wizard.ConfigWizard;

import java.awt.Font;

class WaitForAccountTask extends RunnableTask {
    String accountId;
    OrderList callback;
    String label;
    boolean flag;
    Font font;

    final OrderEntryNotificator owner;

    public WaitForAccountTask(OrderEntryNotificator owner, String accountId, OrderList callback, String label, boolean flag, Font font) {
        super();

        if (owner == null)
            throw new NullPointerException();
        this.owner = owner;

        this.accountId = accountId;
        this.callback = callback;
        this.label = label;
        this.flag = flag;
        this.font = font;
    }

    @Override
    public void execute() {

        // Waiting happens only off the event thread and outside console or servlet mode; the loop
        // polls every 100 ms with no time limit until the parent component exists or the config
        // wizard is running.
        if (!SwingUtils.isOnEventThread() && !ProductConfig.isConsoleOrServlet()) {
            while (owner.getParentComponent(true) == null && ConfigWizard.isRunning() == false) {

                // keep polling every 100 msec until the parent component is available or the wizard runs
                try {
                    Thread.sleep(100);
                } catch (Throwable exc) {
                    // empty
                }
            }
        }

        // continue on the event dispatch thread
        SwingUtils.invokeNowOrLater(new DeferredUpdateTask(this));

    }
}
