/*
 * Writes a text report of the JVM's threads each time an update has stayed in progress too long,
 * one numbered file per call. dumpDeadlock picks the next file name in the log manager's current
 * directory. It then uses the platform ThreadMXBean to list blocked or waiting threads with their
 * locks, followed by every thread's full stack. If there is no bean, it falls back to
 * Thread.getAllStackTraces, which gives stacks but no lock details. Each writer catches and
 * reports its own failures, so a partly written report is still closed.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.xml.XmlNode;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.DateTime;
import CVS.util.StringBuilderPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Iterator;
import java.util.Map;

class DeadlockReporter extends LifecycleObject {

    /**
     * Despite its name, this value becomes the leading part of each report file name; the folder
     * itself comes from the log manager.
     */
    private String directory;
    /**
     * Printed as the Buffer line of each report header.
     */
    private String baseName;
    /**
     * Sequence number of the next report. It is advanced once per dump, so successive dumps by
     * this instance get distinct file names.
     */
    private int counter;

    public DeadlockReporter(String directory, String baseName) {
        this.directory = directory;
        this.baseName = baseName;
        counter = 0;
    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        super.release();
    }

    /**
     * Called once per stalled update. start is when the update began and end is when the stall was
     * noticed, both in milliseconds; they give the Locked duration in the header.
     */
    public void dumpDeadlock(XmlNode update, long start, long end) {
        // Post-increment: the first report of this instance uses 0, so its name ends in
        // _blocked_000.rep.
        String fname = reportFileName(LogManager2.getInstance().getCurrentDirectory(), directory, counter++);
        File file = new File(fname);
        ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
        if (threadBean != null) {
            writeThreadDump(file, baseName, update, start, end, threadBean);
        } else {
            ErrorReporter.report(
                    new java.lang.Exception("Null ThreadMXBean"),
                    this.getClass(),
                    "Unable to determine the threads involved in deadlock because the threadBean is null"
            );
            writeStackDump(file, baseName, update, start, end);
        }
    }

    /**
     * Writes two sections to one file: first the blocked and waiting threads with the lock each
     * wants and its owner, then every thread with its full stack.
     */
    private void writeThreadDump(File file, String baseName, XmlNode update, long start, long end, ThreadMXBean threadBean) {
        try {
            // Opening truncates any existing file. If opening fails, the outer catch reports it
            // and nothing is written.
            PrintStream printStream = new PrintStream(new FileOutputStream(file.toString()));
            printHeader(baseName, update, start, end, printStream);

            // This inner try lets close still run after a write fails halfway, leaving a partial
            // report instead of an open stream.
            try {
                printStream.println("********************************************************************************");
                printStream.println("       LOG OF THREADS WITH POSSIBLE DEADLOCKS:        ");
                printStream.println("********************************************************************************");

                long[] threadIds = threadBean.getAllThreadIds();

                for (int i = 0; i < threadIds.length; i++) {
                    if (threadIds[i] > 0) {
                        // A depth of Integer.MAX_VALUE asks for each thread's whole stack. A
                        // thread that ended after getAllThreadIds yields null, which the next
                        // check skips.
                        ThreadInfo info = threadBean.getThreadInfo(threadIds[i], Integer.MAX_VALUE);
                        if (info != null) {
                            String threadName = info.getThreadName();
                            Thread.State threadState = info.getThreadState();
                            // Only BLOCKED and WAITING threads go in this first section.
                            // TIMED_WAITING and running threads appear only in the full list
                            // below.
                            if (threadState == Thread.State.BLOCKED ||
                                    threadState == Thread.State.WAITING) {
                                printThreadState(threadIds[i], info, threadName, printStream);
                                printStream.println();
                            }
                        }
                    }
                }

                printStream.println();
                printStream.println("********************************************************************************");
                printStream.println("       LOG OF ALL THREADS:     ");
                printStream.println("********************************************************************************");

                for (int i = 0; i < threadIds.length; i++) {
                    if (threadIds[i] > 0) {
                        // Thread info is fetched again here, so a thread's state may differ from
                        // what the first section showed.
                        ThreadInfo info = threadBean.getThreadInfo(threadIds[i], Integer.MAX_VALUE);
                        if (info != null) {
                            String threadName = info.getThreadName();
                            printThreadState(threadIds[i], info, threadName, printStream);
                            printStream.println("Stack Trace:");
                            printStack(info.getStackTrace(), printStream);
                            printStream.println();
                        }
                    }
                }
            } catch (Throwable t2) {
                ErrorReporter.report(t2, this.getClass(), "GUI_deadlock.rep is incomplete");
            }
            printStream.close();
        } catch (Throwable t1) {
            ErrorReporter.report(t1, this.getClass(), "Unable to write GUI_deadlock.rep");
        }
    }

    /**
     * Fallback path: it lists every live thread with its id, name, state and stack. It has no lock
     * or owner lines because Thread gives no lock information.
     */
    private void writeStackDump(File file, String baseName, XmlNode update, long start, long end) {
        try {
            PrintStream printStream = new PrintStream(new FileOutputStream(file.toString()));
            printHeader(baseName, update, start, end, printStream);

            try {
                printStream.println("********************************************************************************");
                printStream.println("       LOG OF ALL THREADS STACK:     ");
                printStream.println("********************************************************************************");

                Map allStackTraces = Thread.getAllStackTraces();
                if (allStackTraces != null) {
                    Thread key;
                    StackTraceElement[] value;

                    for (Iterator iterator = allStackTraces.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        key = (Thread) entry.getKey();
                        printStream.println("Thread id=" + key.getId() + ", name=" + key.getName() + ", state=" + key.getState());
                        printStream.println("Stack Trace:");
                        value = (StackTraceElement[]) entry.getValue();
                        if (value != null)
                            printStack(value, printStream);
                        printStream.println();
                    }
                }
            } catch (Throwable t2) {
                ErrorReporter.report(t2, this.getClass(), "GUI_deadlock.rep is incomplete");
            }
            printStream.close();
        } catch (Throwable t1) {
            ErrorReporter.report(t1, this.getClass(), "Unable to write GUI_deadlock.rep");
        }
    }


    /* _________________________________________________________________________
     * @param directory         directory in which to put the file
     * @param prefix            name of update thread
     * @return                  name of the report file
     * _________________________________________________________________________
     */
    private String reportFileName(String directory, String prefix, int counter) {
        StringBuilder strBld = StringBuilderPool.borrow();
        try {
            strBld.append(directory);
            strBld.append(File.separator);
            strBld.append(prefix);
            strBld.append("_blocked_");
            // The counter is zero-padded to three digits: 7 becomes 007, 42 becomes 042, and 123
            // and above are left as they are.
            if (counter < 100)
                strBld.append("0");
            if (counter < 10)
                strBld.append("0");
            strBld.append(counter);
            strBld.append(".rep");
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "XML - generate report name");
        }
        String fname = strBld.toString();
        // The builder goes back to the pool only after toString has taken its contents.
        StringBuilderPool.recycle(strBld);
        return fname;
    }


    private void printHeader(String prefix, XmlNode update, long start, long end, PrintStream printStream) {
        try {
            printStream.println("Buffer: " + prefix);
            // The Time line shows end, the moment the stall was detected, not when the update
            // started.
            printStream.println("Time: " + new DateTime(end));
            printStream.println("Number of threads: " + Thread.activeCount());
            printStream.println("Version type: " + ProductConfig.getVersionType());
            printStream.println("Build type: " + ProductConfig.getBuildType());
            printStream.println("Build date: " + ProductConfig.getReleaseDate());
            printStream.println("Update: " + update.toString());
            printStream.println("Locked: " + formatDuration(start, end));
            printStream.println();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "XML - print the header in flux");
        }
    }

    /**
     * Splits end - start into units by repeated division and subtraction. For example, 3,723,456
     * ms gives hours 1, then 123,456 gives minutes 2, then 3,456 gives seconds 3, leaving millies
     * 456.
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

    private void printThreadState(long id, ThreadInfo info, String name, PrintStream printStream) {
        try {
            printStream.println("Thread id=" + id + ", name=" + name + ", state=" + info.getThreadState());
            String lockName = info.getLockName();
            long lockOwnerId = info.getLockOwnerId();
            String lockOwnerName = info.getLockOwnerName();
            if (lockName != null) {
                printStream.print("Desired lock:  " + lockName);
                // ThreadInfo gives owner id -1 and a null owner name when the lock has no owner,
                // so the owner part is left off in that case.
                if (lockOwnerId == -1 && lockOwnerName == null)
                    printStream.println();
                else
                    printStream.println(", lock owned by: " + "thread id=" + lockOwnerId + ", name=" + lockOwnerName);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "XML - print the thread state in flux");
        }
    }

    /**
     * Prints one tab-indented line per frame as class:method:line, with native in place of the
     * line number for native frames.
     */
    private void printStack(StackTraceElement[] stack, PrintStream printStream) {
        if ((stack == null) || (printStream == null))
            return;

        StringBuilder strBld = StringBuilderPool.borrow();
        try {
            for (StackTraceElement elem : stack) {
                // The same borrowed builder is reused for every frame, so it is emptied first.
                strBld.setLength(0);
                strBld.append('\t');
                strBld.append(elem.getClassName());
                strBld.append(':');
                strBld.append(elem.getMethodName());
                strBld.append(':');
                strBld.append(elem.isNativeMethod() ? "native" : elem.getLineNumber());
                printStream.println(strBld.toString());
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "XML - print the stack in flux");
        }
        // This sits after the catch, so the builder goes back to the pool even when printing fails
        // partway.
        StringBuilderPool.recycle(strBld);
    }
}
