package CVS.conditionalorders;

import java.util.ArrayDeque;
import java.util.Objects;

/**
 * The writing thread of ConditionalOrdersLog: queued headers and entries are written to the log
 * file in the order they were queued, and the file is flushed whenever the queue runs dry.
 */
class ConditionalOrdersLogWriter extends Thread {

    private final ConditionalOrdersLog log;
    private final ArrayDeque<Object> queue = new ArrayDeque<>();
    private boolean stopped = false;

    ConditionalOrdersLogWriter(ConditionalOrdersLog log) {
        super("conditional orders log writing thread");
        Objects.requireNonNull(log);
        this.log = log;
        setDaemon(true);
    }

    /**
     * A header is written as it is, so the entry queued after it follows on the same line.
     */
    void enqueue(String header) {
        synchronized (queue) {
            queue.add(new Header(header));
        }
    }

    void enqueueEntry(Object entry) {
        synchronized (queue) {
            queue.add(entry);
        }
    }

    void signal() {
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    /**
     * Stops the thread once what is queued has been written, waiting up to 5 seconds.
     */
    void stopThread() {
        synchronized (queue) {
            stopped = true;
            queue.notifyAll();
        }
        try {
            join(5000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        while (true) {
            Object item;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    log.flushWriter();
                }
                while (queue.isEmpty() && !stopped) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (queue.isEmpty()) {
                    log.flushWriter();
                    return;
                }
                item = queue.poll();
            }
            if (item instanceof Header) {
                log.writeText(((Header) item).text);
            } else {
                // Each entry ends its line.
                String text = String.valueOf(item);
                log.writeText(text.endsWith("\n") ? text : text + "\n");
            }
        }
    }

    private static final class Header {
        final String text;

        Header(String text) {
            this.text = text;
        }
    }
}
