/*
 * Collects updates that took too long and appends them in batches to one report file per buffer.
 * record queues an entry from the pushing thread. flush, driven by the monitor's timer, swaps the
 * queued entries out under the list's lock and writes them after releasing it, adding a header
 * only when the file is new. Each entry shows when its update started, how long it was held and
 * the update itself.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.xml.XmlNode;
import CVS.collections.ObjectList;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

class PerfLog extends LifecycleObject {

    /**
     * The entries waiting for the next flush. This list is also the lock used while flush takes
     * them out.
     */
    private ObjectList pending;

    private String prefix;
    private String baseName;


    public PerfLog(String prefix, String baseName) {
        this.prefix = prefix;
        this.baseName = baseName;
        pending = new ObjectList();
    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        pending.release();
        super.release();
    }

    public void record(XmlNode update, long start, long end) {
        PerfEntry entry = new PerfEntry(this, update, start, end);
        pending.add(entry);
    }

    /**
     * Returns at once when nothing is queued, so no empty file or header is created.
     */
    public void flush() {
        if (pending.size() == 0)
            return;

        try {
            ObjectList list = new ObjectList();
            // The entries are copied and cleared under the lock so the file is written without
            // holding it. Entries recorded meanwhile wait for the next flush.
            synchronized (pending) {
                list.addAll(pending.getView());
                pending.clear();
            }

            // The name is <prefix>_updates_perf.rep in the log manager's current directory. It is
            // the same file for every flush, so entries build up across calls.
            String fname = reportFileName(LogManager2.getInstance().getCurrentDirectory(), prefix);
            File file = new File(fname);
            // Existence is checked before opening because opening in append mode creates the file,
            // and the header must be written only once.
            boolean existing = file.exists();
            PrintStream printStream = new PrintStream(new FileOutputStream(file.toString(), true));

            try {
                if (!existing)
                    printHeader(baseName, System.currentTimeMillis(), printStream);
                for (int i = 0; i < list.size(); i++) {
                    PerfEntry entry = (PerfEntry) list.get(i);
                    printEntry(entry, printStream);
                }
            } catch (Throwable t2) {
                ErrorReporter.report(t2, this.getClass(), "XML - write the performance issues to log");
            }
            printStream.close();
            // The temporary copy is released only after a successful open. If opening fails, the
            // catch below reports the error.
            list.release();
        } catch (Throwable t1) {
            ErrorReporter.report(t1, this.getClass(), "XML - dump the performance issues to log");
        }

    }

    /* _________________________________________________________________________
     * @param directory         directory in which to put the file
     * @param prefix            name of update thread
     * @return                  name of the report file
     * _________________________________________________________________________
     */
    private String reportFileName(String directory, String prefix) {
        StringBuilder strBld = StringBuilderPool.borrow();
        try {
            strBld.append(directory);
            strBld.append(File.separator);
            strBld.append(prefix);
            strBld.append("_updates_perf");
            strBld.append(".rep");
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "XML - generate report name");
        }
        String fname = strBld.toString();
        StringBuilderPool.recycle(strBld);
        return fname;
    }


    private void printHeader(String prefix, long time, PrintStream printStream) {
        try {
            printStream.println("Buffer: " + prefix);
            printStream.println("Time: " + new DateTime(time));
            printStream.println("Version type: " + ProductConfig.getVersionType());
            printStream.println("Build type: " + ProductConfig.getBuildType());
            printStream.println("Build date: " + ProductConfig.getReleaseDate());
            printStream.println();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "XML - print the header in flux");
        }
    }

    private void printEntry(PerfEntry entry, PrintStream printStream) {
        try {
            // The second value is the start time's milliseconds within its second. For example, a
            // start ending in ...1234567 prints 567ms.
            printStream.println("Time  : " + new DateTime(entry.start) + ", " + (entry.start % 1000) + "ms");
            printStream.println("Locked: " + formatDuration(entry.getStart(), entry.getEnd()));
            printStream.println("Update: " + entry.getUpdate());
            printStream.println();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "XML - print the header in flux");
        }
    }


    /**
     * Same split as in DeadlockReporter: 61,500 ms gives hours 0, minutes 1, seconds 1, millies
     * 500.
     */
    private String formatDuration(long start, long end) {
        long duration = end - start;
        int hours = (int) (duration / 3600000L);
        duration -= 3600000 * hours;
        int minutes = (int) (duration / 60000L);
        duration -= 60000 * minutes;
        int seconds = (int) (duration / 1000L);
        duration -= 1000 * seconds;
        int millies = (int) (duration % 1000);

        StringBuilder strBld = StringBuilderPool.borrow();
        strBld.append("hours: ").append(hours);
        strBld.append(", minutes: ").append(minutes);
        strBld.append(", seconds: ").append(seconds);
        strBld.append(", millies: ").append(millies);
        String str = strBld.toString();
        StringBuilderPool.recycle(strBld);
        return str;
    }
}
