package CVS;

import CVS.quotes.EventLogger;
import CVS.quotes.ServerAPI;

/**
 * The application context: hands out the general preferences and the server's event log sender,
 * and names the application's utilities (error reporting, console log, string builder pool,
 * timers and worker threads) for the code that reaches them through it.
 */
public class AppContext {

    private static final AppContext instance = new AppContext();

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    public GeneralSettings getPreferences() {
        return GeneralSettings.getInstance();
    }

    public EventLogger getAlertSender() {
        return ServerAPI.getInstance().getAlertSender();
    }

    /** Reports errors; see {@link CVS.util.ErrorReporter}. */
    public static class ErrorReporter extends CVS.util.ErrorReporter {
    }

    /** Lends string builders; see {@link CVS.util.StringBuilderPool}. */
    public static class StringBuilderPool extends CVS.util.StringBuilderPool {
    }

    /** A task run by a timer group; see {@link CVS.util.ScheduledTask}. */
    public abstract static class ScheduledTask extends CVS.util.ScheduledTask {
    }

    /** A thread that does one piece of work; see {@link CVS.util.WorkerThread}. */
    public abstract static class WorkerThread extends CVS.util.WorkerThread {

        protected WorkerThread() {
            super();
        }

        protected WorkerThread(String name) {
            super(name);
        }
    }

    /** The console log; see {@link CVS.util.ConsoleLogger}. */
    public static final class ConsoleLogger {

        private ConsoleLogger() {
        }

        public static void println(Object text) {
            CVS.util.ConsoleLogger.println(text);
        }
    }

    /** The timer groups; see {@link CVS.util.TimerRegistry}. */
    public static final class TimerRegistry {

        private TimerRegistry() {
        }

        public static CVS.util.TimerRegistry getInstance() {
            return CVS.util.TimerRegistry.getInstance();
        }
    }
}
