package CVS.util;

/**
 * Holds the application's task scheduler: hands out the named timer groups of the
 * {@link TimerRegistry}, on which tasks are scheduled and cancelled.
 */
public class TaskSchedulerHolder {

    private static final TaskSchedulerHolder instance = new TaskSchedulerHolder();

    private TaskSchedulerHolder() {
    }

    public static TaskSchedulerHolder getInstance() {
        return instance;
    }

    /**
     * The registry is looked up on each call, so one that was shut down and created again is
     * still reached.
     */
    public TimerGroup getDefaultGroup() {
        return TimerRegistry.getInstance().getDefaultGroup();
    }

    public TimerGroup getGroup(String name) {
        return TimerRegistry.getInstance().getGroup(name);
    }
}
