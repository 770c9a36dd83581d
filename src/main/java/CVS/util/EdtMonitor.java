/*
 * Counts event-dispatch-thread calls by source, thread and trimmed stack, and appends a summary to
 * edtmonitor.rep every minute. The singleton is active only if ProductConfig.isDevelOrTest was
 * true at construction. When active, the constructor schedules a ReportTask on the "EDT" timer
 * group, aligned to whole minutes. Callers trim a stack with filterStack and pass it to record,
 * which bumps two tables under the instance lock: totals since start and pending counts since the
 * last report. report() drains the pending counts, sorts them and writes them with their totals
 * and an average rate.
 */
package CVS.util;

import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.quotes.ConnectionState;
import CVS.quotes.ServiceLocator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class EdtMonitor {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built monitor.
     */
    private static volatile EdtMonitor instance = null;

    private boolean enabled = ProductConfig.isDevelOrTest();
    /**
     * Maps each key string to a Long count since the monitor was created; it is never cleared.
     */
    private Hashtable totalCounts = new Hashtable();
    /**
     * Same keys as totalCounts, but each report empties it, so it holds only calls since the last
     * report.
     */
    private Hashtable pendingCounts = new Hashtable();
    /**
     * Start of the current report window, used to compute the rate per second.
     */
    private long lastReportTime;
    private ReportTask reportTask;

    public static EdtMonitor getInstance() {
        if (instance == null) {
            synchronized (EdtMonitor.class) {
                if (instance == null) {
                    instance = new EdtMonitor();
                }
            }
        }
        return instance;
    }

    private EdtMonitor() {
        this.lastReportTime = System.currentTimeMillis();
        if (enabled) {
            long delay = 60000;
            reportTask = new ReportTask(this);
            long currentTime = System.currentTimeMillis();
            // This aligns the first run to the next whole minute by the clock. Example: if
            // currentTime % 60000 is 15000, the first report runs after 45000 ms, then every 60000
            // ms.
            long initialDelay = delay - currentTime % delay;
            TimerRegistry.getInstance().getGroup("EDT").attachRepeating(reportTask, initialDelay, delay);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the part of the stack from the first frame of interest through the first later frame
     * that is not a fireTable* call, or null when disabled or when no frame is found.
     */
    public StackTraceElement[] filterStack(StackTraceElement[] traces) {
        StackTraceElement[] filteredTraces = null;
        if (enabled) {
            //gasim intai prima linie 'interesanta' din stiva (din clasele care incep cu CVS) si apoi prima linie de dupa ea care nu e un apel fireTable*
            int iLower = -1;

            //find the first 'interesting' line from codebase
            for (int i = 2; i < traces.length; i++) {
                StackTraceElement trace = traces[i];
                String className = trace.getClassName();
                // The search starts at index 2. CVS.web_support.Tools.CVSUtilities frames are
                // passed over so that the frame beyond that helper is chosen.
                if (className.startsWith("CVS") && !className.equals("CVS.web_support.Tools.CVSUtilities")) {
                    iLower = i;
                    break;
                }
            }

            //daca nu am gasit linie din codebase caut orice linie in CVS - prima sau a doua
            if (iLower < 0) {
                for (int i = 0; i < 2; i++) {
                    StackTraceElement trace = traces[i];
                    String className = trace.getClassName();
                    if (className.startsWith("CVS")) {
                        iLower = i;
                        break;
                    }
                }
            }

            // If no CVS frame exists, index 2 is used when there are more than 3 frames, and index
            // 0 otherwise.
            if (iLower < 0 && traces.length > 3) {
                iLower = 2;
            }

            if (iLower < 0 && traces.length > 0) {
                iLower = 0;
            }

            //find the first line after iLower that is not a fireTable* call
            int iUpper = -1;
            if (iLower >= 0) {
                // The search starts one frame past iLower and is clamped to the last index.
                // Example: iLower 4, frames 5 and 6 fireTableChanged, frame 7 paint gives iUpper 7
                // and a 4-frame slice. If iLower is the last frame, the slice holds just that
                // frame.
                iUpper = Math.min(iLower + 1, traces.length - 1);
                for (int i = iUpper; i < traces.length; i++) {
                    StackTraceElement trace = traces[i];
                    String methodName = trace.getMethodName();
                    if (methodName.equals("fireTableCellUpdated") || methodName.equals("fireTableChanged") || methodName.equals("fireTableDataChanged")) {
                    } else {
                        iUpper = i;
                        break;
                    }
                }
            }

            if (iLower >= 0 && iUpper >= iLower) {
                int l = iUpper - iLower + 1;
                filteredTraces = new StackTraceElement[l];
                for (int i = iLower; i <= iUpper; i++) {
                    filteredTraces[i - iLower] = traces[i];
                }
            }
        }
        return filteredTraces;
    }

    public void record(EdtCallType source, Thread thread, StackTraceElement[] traces) {
        if (!enabled) return;

        // toString copies the text before the builder goes back to the pool, so the key stays
        // valid after recycle.
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("Source:").append(source);
        sb.append(", Thread:").append(thread.getName());
        if (traces != null)
            for (int i = 0; i < traces.length; i++) {
                StackTraceElement trace = traces[i];
                if (trace != null) {
                    String className = trace.getClassName();
                    String methodName = trace.getMethodName();
                    int lineNumber = trace.getLineNumber();
                    // The thread name is part of the key, so the same stack on two threads is
                    // counted as two entries.
                    sb.append('\n').append("            Class:").append(className).append(", Method:").append(methodName).append(", Line:").append(lineNumber);
                }
            }
        String key = sb.toString();
        StringBuilderPool.recycle(sb);

        // Both tables are updated under the instance lock that report() also holds, so a report
        // never sees one table updated without the other.
        synchronized (this) {
            Long total = (Long) totalCounts.get(key);
            Long newTotal;
            if (total == null) {
                newTotal = 1L;
            } else {
                int t = total.intValue();
                t++;
                newTotal = (long) t;
            }
            totalCounts.put(key, newTotal);

            Long pending = (Long) pendingCounts.get(key);
            Long newPending;
            if (pending == null) {
                newPending = 1L;
            } else {
                int p = pending.intValue();
                p++;
                newPending = (long) p;
            }
            pendingCounts.put(key, newPending);
        }
    }

    /**
     * Runs on the timer thread. The header and file writing happen outside the lock; only the
     * draining and formatting are synchronized.
     */
    final void report() {
        if (!enabled) return;

        //daca suntem deconectati nu facem logare
        ConnectionState cs = ServiceLocator.getInstance().getState();
        // While disconnected it returns early. Pending counts keep growing and lastReportTime
        // stays put, so the next report covers the longer window.
        if (cs == ConnectionState.IDLE || cs == ConnectionState.UNABLE_TO_CONNECT || cs == ConnectionState.UNABLE_TO_LOGIN || cs == ConnectionState.LOGGED_OUT)
            return;

        ObjectList buffer = new ObjectList();

        //header
        buffer.add("==========================================================================");
        buffer.add("Date: " + new DateTime());
        buffer.add("==========================================================================");

        //entries
        long fromMillis = lastReportTime;
        long toMillis;

        long totalCount = 0;

        synchronized (this) {
            //pastram pendingCounts curente si stergem relatia
            ObjectList entries = new ObjectList(pendingCounts.size());
            for (Iterator it = pendingCounts.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                entries.add(entry);
            }
            // Clearing under the same lock means calls recorded after this point go into the next
            // report, not this one.
            pendingCounts.clear();

            // EntryComparator sorts ascending by pending count, with ties broken by key, so the
            // most frequent entries come last.
            Sorter.sort(entries, new EntryComparator(this));

            // Room for the entry lines plus the header and footer lines.
            buffer.ensureCapacity(entries.size() + 6);
            for (Iterator it = entries.iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                Long pendingCount = (Long) entry.getValue();
                Long totalCount2 = (Long) totalCounts.get(key);

                totalCount += pendingCount;

                //display the entry
                StringBuilder sb = new StringBuilder();
                // Line format: pending count / total since start - key.
                sb.append(" - ").append(pendingCount).append(" / ").append(totalCount2).append(" - ").append(key);
                buffer.add(sb.toString());
            }

            entries.release();

            toMillis = System.currentTimeMillis();
            lastReportTime = toMillis;
        }

        // The rate uses whole seconds with integer division. Example: 1250 calls over 61000 ms
        // gives duration 61 and rate 20. A window under one second leaves the rate at 0.
        long duration = (toMillis - fromMillis) / 1000;
        long rate = 0;
        if (duration > 0) {
            rate = totalCount / duration;
        }

        buffer.add("==========================================================================");
        String s = "Total: " + totalCount + ", Average: " + rate + " / second";
        buffer.add(s);
        buffer.add("");

        //flush the entries into the file
        try {
            LogManager2 logManager = LogManager2.getInstance();
            String directory = logManager.getCurrentDirectory();
            String fileName = directory + File.separator + "edtmonitor.rep";
            // Opened in append mode, so each report adds to the end of edtmonitor.rep.
            FileWriter fileWriter = new FileWriter(fileName, true);
            try {
                for (Iterator it = buffer.iterator(); it.hasNext(); ) {
                    CharSequence cs2 = (CharSequence) it.next();
                    fileWriter.write(cs2.toString());
                    fileWriter.write('\n');
                }
            } finally {
                fileWriter.close();
            }
        } catch (IOException e) {
            ErrorReporter.report(e, getClass(), "EDT - report events");
        }
        buffer.release();

    }
}
