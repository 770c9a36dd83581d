/*
 * Repeating timer task that waits until the application has an active window, then posts its
 * runnable to the event queue once and cancels itself.
 */
package CVS.util;

import CVS.CVSApplication;

class DeferredRunnableTask extends ScheduledTask {

    private final Runnable r;

    DeferredRunnableTask(Runnable r) {
        super();

        this.r = r;
    }

    @Override
    public void execute() {
        // Until a window exists this does nothing, and the task keeps firing at its scheduled
        // period.
        if (CVSApplication.getInstance().getActiveWindow2() != null) {
            ThreadSupport.invokeLater(r);
            cancelSafely();
        }
    }
}
