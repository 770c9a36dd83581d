/*
 * Runs one worker thread per update buffer that drains a queue of XML updates and pushes each one
 * into an UpdateSink. Producers call push to enqueue. doWork pops up to 100 updates per round and
 * brackets each push with an UpdateMonitor that times it and watches for stalls; it sleeps 10 ms
 * only when a round empties the queue. Thread priority follows the queue length, with different
 * thresholds for rising and falling, and changes at most once a second.
 */
package CVS.quotes;

import CVS.ProductConfig;
import CVS.xml.XmlNode;
import CVS.collections.ObjectList;
import CVS.collections.Queue2;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.util.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

/**
 * <p>Implements a WorkingThread which collects XmlNodes from producers.</p>
 * <p>The updates are then handed on to the UpdateSink; the thread priority follows the queue size.</p>
 */
class PushThread extends WorkerThread {

    /**
     * Its name labels the monitor and the report files that monitor writes.
     */
    final UpdateBuffer owner;
    private UpdateSink handler;
    private Queue2 queue;

    public PushThread(UpdateBuffer owner, String name, UpdateSink handler) {
        super(name);
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.handler = handler;
        queue = new Queue2();
        // The thread is started last, after the queue and handler are set, because doWork reads
        // both as soon as it runs.
        super.start();
    }

    @Override
    public boolean isFinished() {
        return super.isFinished();
    }

    @Override
    public void markFinished() {
        if (isFinished())
            return;

        super.markFinished();

        // Destroying the queue and dropping the handler ends this thread's use of them. doWork
        // keeps its own local reference to the handler.
        queue.destroy();
        handler = null;
    }

    /**
     * Polls the queue in batches of up to 100 updates.
     * If the queue runs empty, the thread sleeps briefly before polling again.
     */
    @Override
    public void doWork() {

        // This local copy keeps the sink usable for the rest of the loop even after markFinished
        // clears the field.
        UpdateSink handler = this.handler;
        XmlNode upd = null;
        int priority = getPriority();
        long prioritySet = System.currentTimeMillis();
        int queueSize, k;
        // One monitor exists per run of the loop and is released when the loop ends.
        UpdateMonitor monitor = new UpdateMonitor(owner.name);

        while (!isFinished()) {
            int newPriority = priority;
            queueSize = queue.size();

            // priority handling
            if (priority == UpdateBuffer.highPriority) {
                // From high, the thread drops to low when fewer than 500 updates are queued and to
                // medium below 4000; otherwise it stays high.
                if (queueSize < 500)
                    newPriority = UpdateBuffer.lowPriority;
                else if (queueSize < 4000)
                    newPriority = UpdateBuffer.mediumPriority;
                else
                    newPriority = priority;
            } else if (priority == UpdateBuffer.mediumPriority) {
                // From medium, it rises to high above 5000 and drops to low below 500. The gap
                // between thresholds stops small swings from changing the level.
                if (queueSize > 5000)
                    newPriority = UpdateBuffer.highPriority;
                else if (queueSize < 500)
                    newPriority = UpdateBuffer.lowPriority;
                else
                    newPriority = priority;
            } else    // low or any other priority
            {
                // From low, 3000 queued moves the thread to medium. It then stays medium until the
                // queue falls under 500 or rises past 5000.
                if (queueSize > 5000)
                    newPriority = UpdateBuffer.highPriority;
                else if (queueSize > 1000)
                    newPriority = UpdateBuffer.mediumPriority;
                else
                    newPriority = UpdateBuffer.lowPriority;
            }

            if (newPriority != priority) {
                long now = System.currentTimeMillis();
                // A change is applied only if more than 1000 ms have passed since the last one. A
                // change that is held back is worked out again next round from the new queue size.
                if (now - prioritySet > 1000L) {
                    priority = newPriority;
                    prioritySet = now;

                    try {
                        if (!ProductConfig.isConsoleOrServlet())
                            EventReporter.report(getName() + " set priority to -> " + priority, this.getClass(), LogDestination.LOCAL);
                        setPriority(priority);
                    } catch (Throwable t) {
                        ErrorReporter.report(t, this.getClass(), getName() + " set priority to -> " + priority);
                    }
                }
            }

            // At most 100 updates per round, so priority is checked again between batches even
            // under steady load.
            for (k = 0; k < 100; k++) {
                upd = (XmlNode) queue.pop();
                if (upd == null)
                    break;
                monitor.beginUpdate(upd);
                try {
                    handler.push(upd);
                } catch (Throwable t) {
                    ErrorReporter.report(t, this.getClass(), "update push exception in thread " + getName());
                }
                // This still runs after a failed push, because the exception is caught above, so
                // the monitor never keeps a finished update as current.
                monitor.endUpdate(upd);

            }

            // A full batch means more updates may be waiting, so the next round starts at once. A
            // short batch means the queue ran empty.
            if (k >= 100) {
                continue;
            }

            try {
                sleep(10L);
            } catch (Throwable t) {
                // An interrupt or any other failure during the sleep ends the loop, and the
                // monitor is then released.
                break;
            }
        }

        monitor.release();
    }

    public void push(XmlNode node) {
        queue.push(node);
    }

    public void wake() {
        // Discards every waiting update without pushing it to the handler.
        queue.clear();
    }

    public int size() {
        return queue.size();
    }


    /*** ====================================================================
     ** Dumps the updates not yet processed to the given file
     ** ===================================================================== */
    public void dumpQueue(File fname) {
        ObjectList list;
        // Takes a snapshot under the queue's lock; the file is written afterwards, outside the
        // lock.
        synchronized (queue) {
            list = new ObjectList(queue.size());
            list.addRange(queue.view());
        }
        try {
            FileOutputStream out = new FileOutputStream(fname);
            try {
                int n = list.size();
                // The first line gives the count; each update's XML text follows.
                out.write(("Nr updates waiting to be processed: " + n + "\n").getBytes());
                for (int i = 0; i < n; i++) {
                    // Nodes are written back to back with no separator, in the platform default
                    // charset.
                    out.write(((XmlNode) list.get(i)).toString().getBytes());
                }
            } catch (Throwable t2) {
                ErrorReporter.report(t2, this.getClass(), "dump the xml nodes to stream");
            }
            out.flush();
            out.close();
        } catch (Throwable t1) {
            ErrorReporter.report(t1, this.getClass(), "create the file stream to dump the xml nodes");
        }
        list.release();
    }
}
