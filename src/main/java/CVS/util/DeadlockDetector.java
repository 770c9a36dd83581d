/*
 * Watches for stalls with a two-phase handshake: DeadlockTimer receives the detector and an
 * interval, schedule posts a DeadlockCheckTask through ThreadSupport.invokeLater, and onTick sets
 * a pending flag that only checkDeadlock clears when that task runs. If onTick finds the flag
 * still set, the posted task has not run since the previous tick. writeDeadlockReport then logs
 * the event, notifies listeners, dumps thread states to a numbered report file and uploads the
 * report files as a zip. A later checkDeadlock that finds the suspected flag set reports a false
 * alarm instead. start and stop manage one static instance.
 */
package CVS.util;

import CVS.BuildType;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.crashreport.UploadJob;
import CVS.quotes.ServiceLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * DeadlockDetector a general purpose deadlock and hogged threads detector and
 * reported. It generates a report file that consists of threads under deadlock.
 * <p>
 * Each time the singleton instance is created a timer is started for checking for ticks.
 */
public class DeadlockDetector {

    /**
     * Single live detector; null until start and again after stop, which also turns addListener
     * and removeListener into no-ops.
     */
    private static DeadlockDetector instance = null;
    /**
     * Set by each onTick and cleared when the check task runs; still true at the next onTick means
     * the task did not run in between.
     */
    private boolean pending;
    /**
     * True from the moment a report is attempted until the next checkDeadlock, so repeated ticks
     * during one stall don't report again.
     */
    private boolean suspected;
    /**
     * Time of the last written report, changed in place by setTime; it starts at the epoch so the
     * five-minute throttle never blocks the first report.
     */
    private Date lastReportTime;
    /**
     * Suffix for report file names, consumed once per written report; 0 gives
     * GUI_deadlock_000.rep.
     */
    private int reportIndex = 0;
    private ObjectList listeners;
    private DeadlockTimer timer;
    private DeadlockCheckTask checkTask;

    private DeadlockDetector() {
        suspected = false;
        lastReportTime = new Date(0);
        listeners = new ObjectList(1);

        checkTask = new DeadlockCheckTask(this);
        // Eclipse builds in devel or test pass 600,000 ms (10 minutes) to DeadlockTimer; every
        // other build passes 10,000 ms.
        if ( ProductConfig.getBuildType()==BuildType.BUILD_TYPE_ECLIPSE &&
             ProductConfig.isDevelOrTest() ) {
            timer = new DeadlockTimer(this, 10*60*1000);
        } else {
            timer = new DeadlockTimer(this, 10000);
        }
    }

    /**
     * Cancels the timer and drops the task so a late schedule call returns without posting;
     * registered listeners are released.
     */
    private void shutdown() {
        if ( timer != null ) {
            timer.cancel();
        }
        timer = null;
        checkTask = null;
        listeners.release();
    }

    /**
     * Creates the detector only on the first call; later calls while running are ignored.
     */
    public static synchronized void start() {
        if ( instance == null ) {
            instance = new DeadlockDetector();
        }
    }

    /**
     * Shuts down and forgets the instance; when not started it just leaves instance null.
     */
    public static synchronized void stop() {
        if ( instance != null ) {
            instance.shutdown();
        }
        instance = null;
    }

    /**
     * Returns without posting once shutdown has cleared checkTask.
     */
    final synchronized void schedule() {
        if ( checkTask==null ) {
            return;
        }
        ThreadSupport.invokeLater(checkTask);
    }

    /**
     * Clears pending and consumes suspected under the lock, then reports outside it. Finding
     * suspected set means the task did get to run after a report was attempted, so a false alarm
     * goes out with the milliseconds since the last report; a report at 12:00:00 and this run at
     * 12:00:45 gives 45,000.
     */
    final void checkDeadlock() {
        final boolean wasSuspected;
        synchronized (this) {
            pending = false;
            wasSuspected = suspected;
            suspected = false;
        }
        if ( wasSuspected ) {
            ErrorReporter.report(
                    new DeadlockException("The lock reported @ " + lastReportTime + " for " + ServiceLocator.getInstance().getUserName() + " isn't a deadlock"),
                    getClass(),
                    "NOT A DEADLOCK"
                );
            notifyFalseAlarm((int) (System.currentTimeMillis() - lastReportTime.getTime()));
        }
    }

    /**
     * Reports only when the previous tick's pending flag is still set and no report is
     * outstanding; pending is set again either way. Tick A sets pending, the task never runs, tick
     * B sees pending true and suspected false and writes a report; tick C then sees suspected true
     * and stays quiet.
     */
    final void onTick(long dur) {
        final boolean report;
        synchronized (this) {
            report = pending && !suspected;
            pending = true;
        }
        if ( report ) {
            writeDeadlockReport(
                ManagementFactory.getThreadMXBean(),
                dur
            );
        }
    }

    /**
     * Zero-pads the index to three digits: 7 gives GUI_deadlock_007.rep, 42 gives 042, 150 stays
     * 150 and 1234 keeps all four digits. If appending fails, the partial name is still returned
     * and the pooled builder is recycled.
     */
    private String reportFileName(String dir, int index) {
        final StringBuilder sb = StringBuilderPool.borrow();
        try {
            sb.append(dir);
            sb.append(File.separator);
            sb.append("GUI_deadlock_");
            if (index < 100) {
                sb.append("0");
            }
            if (index < 10) {
                sb.append("0");
            }
            sb.append(index);
            sb.append(".rep");
        } catch (final Throwable err) {
            ErrorReporter.report(err, this.getClass(), "Deadlock - generate report name");
        }
        final String name = sb.toString();
        StringBuilderPool.recycle(sb);
        return name;
    }

    private void writeDeadlockReport(ThreadMXBean threadBean, long dur) {
        // Marked before the throttle check, so even a throttled call suppresses further reports
        // until checkDeadlock runs.
        synchronized (this) { suspected = true; }
        // Fewer than 300,000 ms (five minutes) since the last report skips logging, listeners, the
        // file and the upload.
        if ( (System.currentTimeMillis() - lastReportTime.getTime()) < (5*60*1000) ) {
            return; // wait for the near future to report again...
        }
        lastReportTime.setTime(System.currentTimeMillis());
        ErrorReporter.report(
            new DeadlockException("Possible deadlock @ " + lastReportTime + " for " + ServiceLocator.getInstance().getUserName()),
            getClass(), "POSSIBLE DEADLOCK"
            );
        // Listeners receive the tick's duration narrowed to int.
        notifyDeadlock((int) dur);

        String appPath = LogManager2.getInstance().getCurrentDirectory();
        // The index is consumed even if writing this file later fails.
        String filePath = reportFileName(appPath, reportIndex++);
        File deadlockRep = new File(filePath);

        String path = deadlockRep.toString();

        // With a thread bean the file has two sections: blocked or waiting threads with their lock
        // details, then every thread with its full stack.
        if(threadBean!=null){
            try {
                PrintStream ps = new PrintStream(new FileOutputStream(path));
                printHeader(ps);

                try{
                    ps.println("********************************************************************************");
                    ps.println("       LOG OF THREADS WITH POSSIBLE DEADLOCKS:        ");
                    ps.println("********************************************************************************");

                    long[] tids = threadBean.getAllThreadIds();

                    for (int i = 0; i < tids.length; i++) {
                        if (tids[i] > 0) {
                            // Integer.MAX_VALUE asks for the whole stack; a thread that ended
                            // after getAllThreadIds yields null info and is skipped.
                            ThreadInfo info = threadBean.getThreadInfo(tids[i], Integer.MAX_VALUE);
                            if (info != null) {
                                String ti = info.getThreadName();
                                Thread.State state = info.getThreadState();

                                // TIMED_WAITING and RUNNABLE threads appear only in the second
                                // section.
                                if ((state == Thread.State.BLOCKED)
                                     || (state == Thread.State.WAITING)) {
                                    // this is a hogged thread so print it.
                                    printThreadInfo(tids[i], info, ti, ps);
                                    ps.println();
                                }
                            }
                        }
                    }

                    ps.println();
                    ps.println("********************************************************************************");
                    ps.println("       LOG OF ALL THREADS:     ");
                    ps.println("********************************************************************************");

                    for (int i = 0; i < tids.length; i++) {
                        if (tids[i] > 0) {
                            ThreadInfo info = threadBean.getThreadInfo(tids[i], Integer.MAX_VALUE);
                            if (info != null) {
                                String ti = info.getThreadName();
                                printThreadInfo(tids[i], info, ti, ps);
                                ps.println("Stack Trace:");
                                printStackTrace(info.getStackTrace(), ps);
                                ps.println();
                            }
                        }
                    }

                }catch(Throwable t){
                    // A failure mid-dump keeps what was already written, and the stream is still
                    // closed below.
                    ErrorReporter.report(
                        t,
                        getClass(),
                        "GUI_deadlock.rep is incomplete"
                      );
                }
                ps.close();
            } catch (Throwable t) {
                ErrorReporter.report(
                    t,
                    getClass(),
                    "Unable to write GUI_deadlock.rep"
                  );
            }
        }else{
            // Without a bean the file lists every thread from Thread.getAllStackTraces with id,
            // name, state and stack, but no lock information.
            ErrorReporter.report(
                    new Exception("Null ThreadMXBean"),
                    getClass(),
                    "Unable to determine the threads involved in deadlock because the threadBean is null");

            try {
                PrintStream ps = new PrintStream(new FileOutputStream(path));
                printHeader(ps);

                try{
                    ps.println("********************************************************************************");
                    ps.println("       LOG OF ALL THREADS STACK:     ");
                    ps.println("********************************************************************************");
                    Map<Thread, StackTraceElement[]> st = Thread.getAllStackTraces();

                    if(st!=null){
                        Set<Map.Entry<Thread, StackTraceElement[]>> stackSet = st.entrySet();
                        for(Map.Entry<Thread, StackTraceElement[]> stE:stackSet){
                            Thread th = stE.getKey();
                            ps.println("Thread id=" + th.getId()+", name=" + th.getName() + ", state=" + th.getState());
                            ps.println("Stack Trace:");
                            StackTraceElement[] ste = stE.getValue();
                            if(ste!=null){
                                printStackTrace(ste, ps);
                            }
                            ps.println();
                        }
                    }
                }catch(Throwable t){
                    ErrorReporter.report(
                        t,
                        getClass(),
                        "GUI_deadlock.rep is incomplete"
                      );
                }
                ps.close();
            } catch (Throwable t) {
                ErrorReporter.report(
                    t,
                    getClass(),
                    "Unable to write GUI_deadlock.rep"
                  );
            }
        }
        // Packaging needs the log directory; if it is missing or not a directory the report file
        // is written but nothing is uploaded.
        File appDir = new File(appPath);
        if ( !appDir.exists() || !appDir.isDirectory() ) {
            // extra safety check.
            return;
        }

        // Services are stopped through ServiceLocator before the report files are collected and
        // uploaded.
        ServiceLocator.getInstance().stopServices();

        String timeStamp = Timestamps.timestampFor(lastReportTime.getTime());
        // Collects every GUI_deadlock file in the directory, including those from earlier reports,
        // not just the one written now.
        ObjectList rootFiles = findReportFiles(timeStamp, appDir);

        if ( rootFiles.size() > 0 ) {
            ObjectList files = new ObjectList(rootFiles.size());
            for ( int idx = 0; idx < rootFiles.size(); ++idx ) {
                String rootFileName = (String) rootFiles.get(idx);
                // Names are turned back into full paths by prefixing the log directory and
                // separator.
                files.add(appPath + File.separator + rootFileName);
            }

            ServiceLocator locator = ServiceLocator.getInstance();
            // The zip name joins firm id, user name and the report timestamp, giving
            // <firm>_<user>_deadlock_<timestamp>.zip, and is escaped before becoming a path.
            String crashReportPath = locator.getFirmId()
                                   + "_" + locator.getUserName()
                                   + "_deadlock_"
                                   + timeStamp
                                   + ".zip";
            String path2 = LogManager2.getInstance().getCurrentDirectory() + File.separator + PathEscaper.escapeFileName(crashReportPath);

            UploadJob job = new UploadJob(null);
            job.upload(null, path2, files.getView());
            job.release();

            files.release();
        }
        // rootFiles is released whether or not any file was found.
        rootFiles.release();
    }

    /**
     * Matches by name prefix only; a null listing or a thrown error yields an empty list, and the
     * error is reported.
     */
    private ObjectList findReportFiles(String timeStamp, File appDir) {
        ObjectList rootFiles = new ObjectList(1);
        try {
            File[] appFiles = appDir.listFiles();
            if ( appFiles!=null ) {
                for ( File file : appFiles ) {
                    String name = file.getName();
                    if ( name.startsWith("GUI_deadlock") ) {
                        rootFiles.add(name);
                    }
                }
            }
        } catch ( Throwable err ) {
            ErrorReporter.report(err, getClass(), "Deadlock Detector: determine files to be uploaded");
        }
        return rootFiles;
    }

    /**
     * Prints id, name and state, then the lock the thread wants, if any; an owner id of -1 with no
     * owner name means no owner is known, so only the lock name is printed.
     */
    private void printThreadInfo(long tid, ThreadInfo info, String ti, PrintStream ps) {
        ps.println("Thread id=" + tid
                 + ", name=" + ti
                 + ", state=" + info.getThreadState())
           ;

        String lockName = info.getLockName();
        long ltId = info.getLockOwnerId();
        String ltName = info.getLockOwnerName();
        if (lockName != null) {
            ps.print("Desired lock:" + "  "
                    + lockName);
            if ((ltId == -1) && (ltName == null)) {
                ps.println();
            } else {
                ps.println(", lock owned by:"
                        + " thread id=" + ltId
                        + ", name=" + ltName
                );
            }
        }
    }

    /**
     * Header shared by both report variants: report time, active thread count and build
     * identification.
     */
    private void printHeader(PrintStream ps) {
        ps.println("Time: " + lastReportTime);

        ps.println("Number of threads: " + Thread.activeCount());

        ps.println("Version type: " + ProductConfig.getVersionType());

        ps.println("Build type: " + ProductConfig.getBuildType());

        ps.println("Build date: " + ProductConfig.getReleaseDate());

        ps.println();
    }

    /**
     * One tab-indented line per frame as class:method:line, or native for native frames; a null
     * array or stream prints nothing.
     */
    private void printStackTrace(StackTraceElement[] ste, PrintStream ps) {
        if (ste == null) {
            return;
        }

        if (ps == null) {
            return;
        }

        for (StackTraceElement ste0 : ste) {
            ps.println("\t" + ste0.getClassName()
                    + ":" + ste0.getMethodName()
                    + ":" + (ste0.isNativeMethod()
                    ? "native"
                    : ste0.getLineNumber()));
        }
    }

    /**
     * Ignored when no detector is running, so listeners must be added after start, and they are
     * lost on stop.
     */
    public static void addListener(DeadlockListener dl) {
        if ( instance!=null ) {
            instance.listeners.add(dl);
        }
    }

    public static void removeListener(DeadlockListener dl) {
        if ( instance!=null ) {
            // Removes by identity, not by equals.
            instance.listeners.removeIdentity(dl);
        }
    }

    /**
     * A listener that throws ends the loop, so later listeners miss this notification; the error
     * is reported with the duration.
     */
    private void notifyDeadlock(int duration) {
        try {
            for ( int idx = 0; idx < listeners.size(); ++idx ) {
                DeadlockListener dl = (DeadlockListener) listeners.get(idx);
                dl.onDeadlock(duration);
            }
        } catch ( Throwable err ) {
            ErrorReporter.report(err, getClass(), "Deadlock - detected: " + duration + "ms");
        }
    }
    /**
     * Same loop as notifyDeadlock, carrying the milliseconds between the last report and the check
     * that cleared it.
     */
    private void notifyFalseAlarm(int duration) {
        try {
            for ( int idx = 0; idx < listeners.size(); ++idx ) {
                DeadlockListener dl = (DeadlockListener) listeners.get(idx);
                dl.onFalseAlarm(duration);
            }
        } catch ( Throwable err ) {
            ErrorReporter.report(err, getClass(), "Deadlock - false alarm: " + duration + "ms");
        }
    }

}
