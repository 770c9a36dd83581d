package CVS.util;

/**
 * A task run by a timer group of the {@link TaskSchedulerHolder}: once, or repeatedly, until it
 * is cancelled.
 */
public abstract class TimerTask extends ScheduledTask {
}
