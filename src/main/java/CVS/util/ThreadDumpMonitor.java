/*
 * Writes a full thread dump to a timestamped threads_*.txt file about once a minute, and bounds
 * the directory by zipping text dumps and pruning old zips. start() creates the singleton, whose
 * constructor attaches a DumpTask to the default timer group. stop() cancels that task and drops
 * the instance. Each DumpTask run calls zipDumps, then dumpThreads, and calls cancelMonitor if the
 * dump was slow. All files live in LogManager2's current directory, and errors go to
 * ErrorReporter.
 */
package CVS.util;

import CVS.crashreport.ArchiveTask;
import CVS.collections.ObjectList;

import java.io.File;
import java.util.Iterator;

public class ThreadDumpMonitor {

    /**
     * Volatile so the double-checked locking in start and stop publishes a fully built monitor.
     */
    private static volatile ThreadDumpMonitor instance = null;

    private ScheduledTask timerTask;
    /**
     * Per instance and starting at 0, so a new monitor after stop and start numbers its zips from
     * threads_000.zip again.
     */
    private int zipCounter = 0;

    public static void start() {
        ConsoleLogger.println("THREADS: start monitor");
        // A second start while an instance exists only logs the message.
        if (instance == null) {
            synchronized (ThreadDumpMonitor.class) {
                if (instance == null) {
                    instance = new ThreadDumpMonitor();
                }
            }
        }
    }

    public static void stop() {
        ConsoleLogger.println("THREADS: stop monitor");
        if (instance != null) {
            synchronized (ThreadDumpMonitor.class) {
                if (instance != null) {
                    instance.cancelTask();
                    instance = null;
                }
            }
        }
    }

    private ThreadDumpMonitor() {
        timerTask = new DumpTask(this);

        // cand a atasat in registry, sa il excutam imediat la un threads de dump + la un minut
        TimerRegistry timerRegistry = TimerRegistry.getInstance();
        TimerGroup defaultGroup = timerRegistry.getDefaultGroup();
        // Delay to the next whole second; if currentTime % 1000 is 300, the first dump runs after
        // 700 ms and then every 60000 ms.
        long initialDelay = 1000 - System.currentTimeMillis() % 1000;
        long fixedDelay = 60000;
        defaultGroup.attachRepeating(timerTask, initialDelay, fixedDelay);
    }

    private void cancelTask() {
        if (timerTask != null) {
            timerTask.cancelSafely();
            timerTask = null;
        }
    }

    /**
     * Stops the timer but leaves the instance set, so start() will not schedule again until stop()
     * clears it.
     */
    final void cancelMonitor() {
        if (timerTask != null) {
            timerTask.cancelSafely();
            timerTask = null;
        }
    }

    final void dumpThreads() {
        StringBuilder sb = StringBuilderPool.borrow();
        try {
            LogManager2 logManager = LogManager2.getInstance();
            String dataDirectory = logManager.getCurrentDirectory();
            // The path is dir/threads_<timestamp>.txt; DeadlockDumper writes the report there
            // instead of its default file.
            sb.append(dataDirectory).
                    append(File.separator).
                    append("threads_").
                    append(Timestamps.currentTimestamp()).
                    append(".txt");
            String path = sb.toString();
            DeadlockDumper deadlockDumper = new DeadlockDumper(path);
            deadlockDumper.dump();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "THR - perform threads dump");
        }
        // Recycled after the try block, so the builder goes back to the pool even when the dump
        // fails.
        StringBuilderPool.recycle(sb);
    }

    final void zipDumps() {
        try {
            LogManager2 logManager = LogManager2.getInstance();
            String dataDirectory = logManager.getCurrentDirectory();
            File dataDirectoryFile = new File(dataDirectory);
            // If the directory is missing or is not a directory, nothing is archived.
            if (!dataDirectoryFile.exists() ||!dataDirectoryFile.isDirectory()) return;

            File[] allFiles = null;
            int usefulFiles = 0;
            allFiles = dataDirectoryFile.listFiles();
            if (allFiles != null) {
                for (int i = 0; i < allFiles.length; i++) {
                    File file = allFiles[i];
                    String fileName = file.getName();
                    if (fileName.startsWith("threads_") && fileName.endsWith(".txt")) {
                        usefulFiles++;
                    }
                }
            }

            // Under 20 text dumps, nothing happens. At one dump per minute, that means archiving
            // happens roughly every 20 runs.
            if (usefulFiles < 20) return;

            // Second pass over the same listing, this time collecting full paths for the archive
            // and for deletion.
            ObjectList threadsFiles = new ObjectList(usefulFiles);
            for (int i = 0; i < allFiles.length; i++) {
                File file = allFiles[i];
                String fileName = file.getName();
                if (fileName.startsWith("threads_") && fileName.endsWith(".txt")) {
                    threadsFiles.add(dataDirectory + File.separator + fileName);
                }
            }

            // Post-increment: the first archive is threads_000.zip and the counter becomes 1.
            String zipName = buildZipName(zipCounter++);
            String zipFilePath = dataDirectory + File.separator + zipName;

            // The text files are deleted only after zipFiles returns. If it throws, the catch
            // skips deletion and they are picked up again on a later run.
            ArchiveTask archive = new ArchiveTask(threadsFiles.getView(), zipFilePath, null);
            archive.zipFiles();
            archive.release();

            // stergem .txt
            for (Iterator it = threadsFiles.iterator(); it.hasNext(); ) {
                String filePath =  (String) it.next();
                File f = new File(filePath);
                if (f.exists()) {
                    f.delete();
                }
            }
            threadsFiles.release();

            // stergem zip-urile vechi
            ObjectList zipFiles = new ObjectList();
            // Keeps the last 10 numbers. Example: after threads_012.zip the counter is 13 and
            // stopCounter is 3, so zips 000 to 002 are deleted and 003 to 012 stay.
            int stopCounter = zipCounter - 10;
            allFiles = dataDirectoryFile.listFiles();
            if (allFiles != null) {
                for (int i = 0; i < allFiles.length; i++) {
                    File file = allFiles[i];
                    String fileName = file.getName();
                    if (isZipName(fileName)) {
                        // This local shadows the zipCounter field only within this loop.
                        int zipCounter = parseZipCounter(fileName);
                        if (zipCounter < stopCounter) {
                            zipFiles.add(file);
                        }
                    }
                }
            }

            for (Iterator it = zipFiles.iterator(); it.hasNext(); ) {
                File f = (File) it.next();
                if (f.exists()) {
                    f.delete();
                }
            }
            zipFiles.release();

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "THR - zip threads dump");
        }
    }

    /**
     * Pads the number to at least three digits: 7 gives threads_007.zip, 42 gives threads_042.zip
     * and 123 gives threads_123.zip.
     */
    private String buildZipName(int count) {
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("threads_");
        if (count < 100) {
            sb.append('0');
        }
        if (count < 10) {
            sb.append('0');
        }
        sb.append(count);
        sb.append(".zip");
        String zipName = sb.toString();
        StringBuilderPool.recycle(sb);
        return zipName;
    }

    private boolean isZipName(String s) {
        return s.startsWith("threads_") && s.endsWith(".zip");
    }

    /**
     * Strips leading zeros before parsing, so threads_000.zip leaves an empty string and yields 0.
     * A name that does not parse is reported and also yields 0.
     */
    private int parseZipCounter(String zipName) {
        int counter = 0;
        try {
            String s = zipName.substring("threads_".length(), zipName.length() - ".zip".length());
            while (s.startsWith("0")) {
                s = s.substring(1);
            }
            counter = s.isEmpty() ? 0 : Integer.parseInt(s);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Threads - parse zip counter");
        }
        return counter;
    }
}
