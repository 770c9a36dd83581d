/*
 * Writes a plain-text report of JVM thread states to a file. The constructor fixes the output path
 * and a timestamp, and dump() gets the ThreadMXBean and hands it to dumpThreads. With a bean, the
 * report first lists BLOCKED and WAITING threads with their lock details, then every thread with
 * its stack. Without a bean, it falls back to Thread.getAllStackTraces. Failures are sent to
 * ErrorReporter and are never thrown to the caller.
 */
package CVS.util;

import CVS.ProductConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class DeadlockDumper {

    /**
     * Set once at construction, so the header shows when the dumper was built, not when dump ran.
     */
    private Date createdAt;
    private String outputPath;

    public DeadlockDumper() {
        LogManager2 logManager = LogManager2.getInstance();
        String directory = logManager.getCurrentDirectory();
        // By default the report is GUI_deadlock.rep in LogManager2's current directory.
        outputPath = new File(directory + File.separator + "GUI_deadlock.rep").toString();
        createdAt = new Date(System.currentTimeMillis());
    }

    public DeadlockDumper(String path) {
        createdAt = new Date(System.currentTimeMillis());
        outputPath = path;
    }

    /**
     * Any Throwable from getThreadMXBean is swallowed and leaves the bean null, which makes
     * dumpThreads take the getAllStackTraces fallback.
     */
    public void dump() {
        ThreadMXBean threadBean = null;
        try {
            threadBean = ManagementFactory.getThreadMXBean();
        } catch (Throwable ignore) {
        }

        dumpThreads(threadBean);
    }


    private void dumpThreads(ThreadMXBean threadBean) {

        if (threadBean != null)
            try {
                // FileOutputStream truncates an existing file, so each dump to the same path
                // replaces the previous report.
                PrintStream out = new PrintStream(new FileOutputStream(outputPath));
                printHeader(out);

                // A failure in this inner block is reported as an incomplete report, and then the
                // stream is still closed below with whatever was already written.
                try {

                    out.println("********************************************************************************");
                    out.println("       LOG OF THREADS WITH POSSIBLE DEADLOCKS:        ");
                    out.println("********************************************************************************");
                    // Get all thread ids including daemon threads
                    long[] allThreadIds = threadBean.getAllThreadIds();

                    // log info only for BLOCKED or WAITING threads
                    for (int i = 0; i < allThreadIds.length; i++) {
                        // Non-positive ids are skipped.
                        if (allThreadIds[i] > 0) {
                            // Integer.MAX_VALUE asks for the full stack depth. The result is null
                            // for a thread that ended after the ids were collected.
                            ThreadInfo threadInfo = threadBean.getThreadInfo(allThreadIds[i], Integer.MAX_VALUE);
                            if (threadInfo != null) {
                                String threadName = threadInfo.getThreadName();
                                Thread.State threadState = threadInfo.getThreadState();
                                // Only BLOCKED and WAITING count here; TIMED_WAITING threads
                                // appear only in the full listing below.
                                if (threadState == Thread.State.BLOCKED || threadState == Thread.State.WAITING) {
                                    printThreadLine(allThreadIds[i], threadInfo, threadName, out);
                                    out.println();
                                }
                            }
                        }
                    }

                    out.println();
                    out.println("********************************************************************************");
                    out.println("       LOG OF ALL THREADS:     ");
                    out.println("********************************************************************************");
                    // The second pass queries ThreadInfo again, so a thread's state can differ
                    // from the first section.
                    for (int i = 0; i < allThreadIds.length; i++) {
                        if (allThreadIds[i] > 0) {
                            ThreadInfo threadInfo = threadBean.getThreadInfo(allThreadIds[i], Integer.MAX_VALUE);
                            if (threadInfo != null) {
                                String threadName = threadInfo.getThreadName();
                                printThreadLine(allThreadIds[i], threadInfo, threadName, out);
                                out.println("Stack Trace:");
                                printStackTrace(threadInfo.getStackTrace(), out);
                                out.println();
                            }
                        }
                    }

                } catch (Throwable t) {
                    ErrorReporter.report(t, getClass(), "GUI_deadlock.rep is incomplete");
                }

                out.close();

            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "Unable to write GUI_deadlock.rep");
            }
        else {

            // Without a bean no lock details are available; the report then holds only names,
            // states and stacks.
            ErrorReporter.report(new Exception("Null ThreadMXBean"), getClass(), "Unable to determine the threads involved in deadlock because the threadBean is null");

            try {
                PrintStream out = new PrintStream(new FileOutputStream(outputPath));
                printHeader(out);

                try {

                    out.println("********************************************************************************");
                    out.println("       LOG OF ALL THREADS STACK:     ");
                    out.println("********************************************************************************");

                    Map map = Thread.getAllStackTraces();
                    if (map != null) {
                        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                            Map.Entry entry = (Map.Entry) it.next();
                            Thread thread = (Thread) entry.getKey();
                            long id = thread.getId();
                            String name = thread.getName();
                            Thread.State state = thread.getState();
                            // The state is read from the live Thread now, so it may not match the
                            // moment the stack was captured.
                            out.println("Thread id=" + id + ", name=" + name + ", state=" + state);
                            out.println("Stack Trace:");
                            StackTraceElement[] stack = (StackTraceElement[]) entry.getValue();
                            if (stack != null) {
                                printStackTrace(stack, out);
                            }
                            out.println();
                        }
                    }
                } catch (Throwable t) {
                    ErrorReporter.report(t, getClass(), "GUI_deadlock.rep is incomplete");
                }

                out.close();
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "Unable to write GUI_deadlock.rep");
            }
        }
    }

    /**
     * The lock line is printed only when the thread waits on a lock. The owner is appended unless
     * the id is -1 and the name is null. Example: a thread waiting on a monitor held by thread 12
     * named worker gets ", lock owned by: thread id=12, name=worker".
     */
    private void printThreadLine(long id, ThreadInfo threadInfo, String threadName, PrintStream out) {
        out.println("Thread id=" + id + ", name=" + threadName + ", state=" + threadInfo.getThreadState());
        String lockName = threadInfo.getLockName();
        long lockOwnerId = threadInfo.getLockOwnerId();
        String lockOwnerName = threadInfo.getLockOwnerName();
        if (lockName != null) {
            out.print("Desired lock:  " + lockName);
            if (lockOwnerId == -1 && lockOwnerName == null)
                out.println();
            else
                out.println(", lock owned by: thread id=" + lockOwnerId + ", name=" + lockOwnerName);
        }
    }


    private void printHeader(PrintStream out) {
        out.println("Time: " + createdAt);
        // Thread.activeCount is an estimate for the current thread group, so it need not match the
        // number of threads listed below.
        out.println("Number of threads: " + Thread.activeCount());
        out.println("Version type: " + ProductConfig.getVersionType());
        out.println("Build type: " + ProductConfig.getBuildType());
        out.println("Build date: " + ProductConfig.getReleaseDate());
        out.println();
    }

    /**
     * Prints each frame as tab, class:method:line, with "native" in place of the line for native
     * frames. Frames without line info print whatever negative number getLineNumber returns.
     */
    private void printStackTrace(StackTraceElement elems[], PrintStream out) {
        if (elems == null || out == null) return;
        for (StackTraceElement elem : elems) {
            out.println("\t" + elem.getClassName() + ":" + elem.getMethodName() + ":"
                    + (elem.isNativeMethod() ? "native" : elem.getLineNumber()));
        }
    }
}
