/*
 * Delivers queued XmlNodes to registered ValidationCallbacks on a background thread. XmlConnection
 * pushes nodes with enqueue. The thread that start creates pops them in batches of up to 100 and
 * calls each callback's onValidated in list order. Between batches it retunes its own thread
 * priority from the backlog size, at most once a second. stop discards the backlog and waits up to
 * a second for the thread, and dumpQueueToFile writes a snapshot of the backlog to the log
 * directory.
 */
package CVS.connection;

import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.collections.Queue2;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.FileUtils;
import CVS.util.LogDestination;
import CVS.util.LogManager;
import CVS.util.PathEscaper;
import CVS.util.SafeTask;
import CVS.xml.XmlNode;

import java.io.FileOutputStream;
import java.net.Socket;
import java.util.Objects;

class OnlineNodesDispatcher extends SafeTask {

    private ObjectList nodeQueue;           // ValidationCallbacks
    private Queue2 pendingQueue;
    private boolean running;
    private Thread dispatcherThread;
    /**
     * Starts at 5, which equals XmlConnection.priorityLow; execute moves it among the three
     * XmlConnection levels.
     */
    private int priority;
    final XmlConnection owner;

    public OnlineNodesDispatcher(XmlConnection owner) {
        super();
        Objects.requireNonNull(owner);
        nodeQueue = new ObjectList(1);
        pendingQueue = new Queue2();
        priority = 5;
        this.owner = owner;
    }

    @Override
    public void release() {
        // Repeated calls return here. The thread is stopped before the queue and listener list are
        // destroyed, so it is not left popping from them.
        if (isReleased2())
            return;
        stop();
        pendingQueue.destroy();
        nodeQueue.release();
        super.release();
    }

    public void start() {
        // A second start stops the old thread first, which also empties the backlog, before a
        // fresh thread is made with the current priority.
        if (running)
            stop();
        running = true;
        dispatcherThread = new Thread(this, "Online Nodes Dispatcher");
        dispatcherThread.setPriority(priority);
        dispatcherThread.start();
    }

    public void stop() {
        // Clearing running ends the execute loop at its next check; nodes still queued are
        // dropped, not delivered.
        running = false;
        if (pendingQueue != null)
            pendingQueue.clear();

        if (dispatcherThread != null) {
            try {
                // Waits at most one second; a thread still alive after that is interrupted, which
                // also ends its 10 ms sleep, and the reference is dropped.
                dispatcherThread.join(1000);
            } catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(),
                                     "Online Nodes Dispatcher[" + owner.getId() + "] - uninstall online nodes dispatcher");
            }
            if (dispatcherThread != null) {
                if (dispatcherThread.isAlive()) {
                    dispatcherThread.interrupt();
                    dispatcherThread = null;
                }
            }
        }
    }

    private void setPriority(int priority) {
        this.priority = priority;
        Thread dispatcherThread = this.dispatcherThread;
        if (dispatcherThread != null)
            dispatcherThread.setPriority(priority);
    }

    public void addListener(ValidationCallback listener) {
        nodeQueue.add(listener);
    }

    public void removeListener(ValidationCallback listener) {
        nodeQueue.removeIdentity(listener);
    }

    private void dispatch(XmlNode node) {
        // Null entries are skipped, and an exception from one listener is reported while the rest
        // still get the node.
        for (int i = 0; i < nodeQueue.size(); i++) {
            ValidationCallback listener = (ValidationCallback) nodeQueue.get(i);
            if (listener == null)
                continue;
            try {
                listener.onValidated(node);
            } catch (Exception ignore) {
                ErrorReporter.report(ignore, getClass(), "Online Nodes Dispatcher[" + owner.getId() +
                                     "] - nodeReceived: " + node);
            }
        }
    }

    public void enqueue(XmlNode node) {
        pendingQueue.push(node);
    }

    @Override
    public void execute() {
        try {
            int nodeCount;
            // Because lastChange starts at the thread's start time, the first priority change can
            // come only after more than a second of running.
            long lastChange = System.currentTimeMillis();
            while (running) {
                int nextPriority;
                int currentPriority = priority;
                int queueSize = pendingQueue.size();
                // pick a thread priority from the queue backlog
                if (priority == XmlConnection.priorityHigh) {
                    // The thresholds depend on the current level so the level does not flip back
                    // and forth. From high it drops to normal below 4000 and to low below 500;
                    // from normal it rises above 5000 or falls below 500; from any other level it
                    // rises above 1000 or 5000. Example: low with 1200 queued becomes normal, and
                    // normal with 1200 stays normal.
                    if (queueSize < 500)
                        nextPriority = XmlConnection.priorityLow;
                    else if (queueSize < 4000)
                        nextPriority = XmlConnection.priorityNormal;
                    else
                        nextPriority = XmlConnection.priorityHigh;
                } else if (priority == XmlConnection.priorityNormal) {
                    if (queueSize > 5000)
                        nextPriority = XmlConnection.priorityHigh;
                    else if (queueSize < 500)
                        nextPriority = XmlConnection.priorityLow;
                    else
                        nextPriority = XmlConnection.priorityNormal;
                } else {
                    if (queueSize > 5000)
                        nextPriority = XmlConnection.priorityHigh;
                    else if (queueSize > 1000)
                        nextPriority = XmlConnection.priorityNormal;
                    else
                        nextPriority = XmlConnection.priorityLow;
                }
                // the priority changes at most once a second
                if (nextPriority != priority) {
                    long now = System.currentTimeMillis();
                    if (now - lastChange > 1000) {
                        lastChange = now;
                        priority = nextPriority;
                        try {
                            // The change is logged locally except in console or servlet mode; a
                            // failure here is reported and the loop goes on.
                            if (!ProductConfig.isConsoleOrServlet()) {
                                EventReporter.report("Online Nodes Dispatcher[" + owner.getId() +
                                                     "] - set priority to -> " + priority, getClass(),
                                                     LogDestination.LOCAL);
                            }
                            setPriority(priority);
                        } catch (Throwable ex) {
                            ErrorReporter.report(ex, getClass(), "Online Nodes Dispatcher[" + owner.getId() +
                                                 "] - set priority to -> " + priority);
                        }
                    }
                }

                XmlNode node;
                // Capping a pass at 100 nodes makes the priority be re-checked often under a large
                // backlog; a failure on one node is reported and the batch continues.
                for (nodeCount = 0; (nodeCount < 100) && running && (pendingQueue.size() > 0);
                        nodeCount++) {
                    node = (XmlNode) pendingQueue.pop();
                    try {
                        dispatch(node);
                    } catch (Throwable ex) {
                        ErrorReporter.report(ex, getClass(),
                                             "Online Nodes Dispatcher[" + owner.getId() + "] - online updates: " +
                                             node);
                    }
                }

                // Fewer than 100 nodes means the queue ran dry or stop was called, so the thread
                // sleeps 10 ms; an interrupt during that sleep ends the loop.
                if (nodeCount < 100) {
                    try {
                        Thread.sleep(10);
                    } catch (Throwable ignore) {
                        break;
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Online Nodes Dispatcher[" + owner.getId() + "] - online updates");
        }
    }

    public void dumpQueueToFile(Socket socket, LogManager log) {
        ObjectList nodes;
        // Only the copy is made while holding the queue's monitor; the slower file write works on
        // the copy.
        synchronized (pendingQueue) {
            nodes = new ObjectList(pendingQueue.size());
            for (int i = 0; i < pendingQueue.size(); i++) {
                nodes.add( (XmlNode) pendingQueue.get(i));
            }
        }
        // The name is the escaped remote socket address plus .que in the log directory; an
        // existing file of that name is overwritten.
        String fileName = PathEscaper.escapeFileName(socket.getRemoteSocketAddress().toString() + ".que");
        String path = log.getLogDirectory() + FileUtils.SEPARATOR + fileName;
        try {
            try (FileOutputStream stream = new FileOutputStream(path)) {
                for (int i = 0; i < nodes.size(); i++) {
                    // Nodes are written back to back as their toString text in the platform
                    // default charset, with no separator.
                    stream.write(( (XmlNode) nodes.get(i)).toString().getBytes());
                }
                stream.flush();
            }
        } catch (Throwable ignore) {
            // Any failure, including a failed open, is logged under errors, and the copy is still
            // released.
            log.log("errors", "CVSXMLConnection (" + owner.getAddress() + ") - dumpQueueToFile");
        }
        nodes.release();
    }

}
