package CVS.ladder.view2;

/**
 * Queues {@link #execute()} and keeps a running flag set until a follow-up task clears it.
 */
abstract class GuardedTask {

    /**
     * Set on entry to runTask() and cleared only by the queued StopTaskRunnable, never directly.
     */
    private boolean running;

    protected abstract void execute();

    public void start() {
        CVS.util.SwingUtils.invokeLater(new StartTaskRunnable(this));
    }

    final void runTask() {
        running = true;
        try {
            execute();    
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(), "PL - position viewport");
        }
        // Clearing is queued rather than done here, so isRunning() stays true until this queued
        // turn is reached.
        CVS.util.SwingUtils.invokeLater(new StopTaskRunnable(this));
    }

    final void finish() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
