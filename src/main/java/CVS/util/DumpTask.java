/*
 * Scheduled task that, on each run, archives old thread dumps, writes a new dump, and cancels the
 * whole monitor if that dump was slow.
 */
package CVS.util;

import java.util.Objects;

class DumpTask extends ScheduledTask {

    final ThreadDumpMonitor owner;

    DumpTask(ThreadDumpMonitor owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
        // Archiving runs before the new dump, so the fresh file stays as text until a later run.
        owner.zipDumps();

        long startTime = System.currentTimeMillis();
        owner.dumpThreads();
        long endTime = System.currentTimeMillis();

        // stops if threads dump took more than 1 second
        if (endTime - startTime > 1000) {
            ConsoleLogger.println("THREADS: cancel monitor, last dump took: " + (endTime - startTime) + "ms");
            owner.cancelMonitor();
        }
    }
}
