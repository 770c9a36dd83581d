package CVS.eventbased.strikes;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

/**
 * The VerifyScheduler runs periodic verifications for the registered tasks. The scheduler is created
 * with the first registered task and stopped when the last task is removed.
 */
class VerifyScheduler {

    /**
     * The singleton instance of the timer task scheduler.
     */
    private static VerifyScheduler instance = null;

    /**
     * Register a task to be notified for periodic verifications.
     *
     * @param listener the listener to register for verification events.
     */
    public static void register(final VerifyTask listener) {
        // Creating, filling and emptying the singleton all happen under the class lock, so
        // register and unregister never interleave.
        synchronized (VerifyScheduler.class) {
            if (instance == null) {
                instance = new VerifyScheduler();
            }
            instance.addTask(listener);
        }
    }

    /**
     * Remove a registered listener from receiving verification events.
     *
     * @param listener the listener to remove.
     */
    public static void unregister(final VerifyTask listener) {
        synchronized (VerifyScheduler.class) {
            if (instance != null) {
                instance.removeTask(listener);
                // When the last task goes, the timer is cancelled and the singleton dropped. The
                // next register builds a fresh scheduler with a new timer.
                if (instance.taskCount() == 0) {
                    instance.stopTimer();
                    instance = null;
                }
            }
        }
    }

    /**
     * The list of scheduled verification tasks.
     */
    private ObjectList tasks = new ObjectList();

    /**
     * The timer task in charge with notifying the registered tasks.
     */
    private VerifyTimerTask timerTask = new VerifyTimerTask(this);

    /**
     * Build the timer scheduler and attach the repeating timer task to the default timer group.
     */
    private VerifyScheduler() {
        super();
        // The timer is attached as soon as the scheduler exists, before the first task is added.
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(timerTask, 500, 500);
    }

    /**
     * Stop the timer task used to notify verification events.
     */
    private void stopTimer() {
        // The timer is cancelled before the task list is released.
        timerTask.cancelSafely();
        tasks.release();
    }

    /**
     * Add a task to receive verification events.
     *
     * @param task the task to add.
     */
    private void addTask(final VerifyTask task) {
        tasks.add(task);
    }

    /**
     * Remove a registered task from receiving verification events.
     *
     * @param task the listener to remove.
     */
    private void removeTask(final VerifyTask task) {
        tasks.removeIdentity(task);
    }

    /**
     * @return the number of registered tasks for the verification events.
     */
    private int taskCount() {
        return tasks.size();
    }

    /**
     * Send verification events to the registered tasks.
     */
    final void runTasks() {
        try {
            // An exception from one task ends this round for the tasks after it. It is reported
            // and does not reach the timer.
            for (int i = 0; i < tasks.size(); ++i) {
                VerifyTask task = (VerifyTask) tasks.get(i);
                if (task != null) {
                    task.verify();
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EB - verify task");
        }
    }
}
