package CVS.util;

/**
 * A task posted to run once, on the event thread or a worker: a {@link RunnableTask}, so any
 * exception thrown by {@link #execute()} is reported and goes no further.
 */
public abstract class MonitorTask extends RunnableTask {
}
