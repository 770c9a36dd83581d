package CVS.quotes.logs.io;

import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

/**
 * Flushes a {@link LogWriter} to the logs server every ten seconds until stopped.
 */
public class LogFlusher extends ScheduledTask {
    private static final long PERIOD = 10000L;

    private final LogWriter writer;

    public LogFlusher(LogWriter writer) {
        this.writer = writer;
        TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(this, PERIOD, PERIOD);
    }

    @Override
    public void execute() {
        writer.flush();
    }

    /** Sends what is still queued, then stops the timer. */
    public void stop() {
        cancelSafely();
        writer.flush();
    }
}
