package CVS.crypto;

import java.util.ArrayDeque;

/**
 * Writes the entries of a crypto log to its file on a background thread.
 * Text is collected until flush() and then handed to the thread.
 */
class WriterThread extends Thread {

    private final CryptoLog log;
    private final StringBuilder pending = new StringBuilder();
    private final ArrayDeque<String> queue = new ArrayDeque<>();
    private boolean terminated;

    WriterThread(CryptoLog log) {
        super("CryptoLog writer");
        setDaemon(true);
        this.log = log;
    }

    synchronized void writeText(String text) {
        pending.append(text);
    }

    synchronized void writeObject(Object obj) {
        pending.append(obj);
        newLine();
    }

    synchronized void newLine() {
        pending.append(System.lineSeparator());
    }

    /**
     * Hand the collected text to the thread
     */
    synchronized void flush() {
        if (pending.length() > 0) {
            queue.add(pending.toString());
            pending.setLength(0);
        }
        notifyAll();
    }

    /**
     * Write what is left and stop the thread
     */
    void terminate() {
        synchronized (this) {
            terminated = true;
        }
        flush();
        if (Thread.currentThread() != this) {
            try {
                join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            String text;
            synchronized (this) {
                while (queue.isEmpty() && !terminated) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (queue.isEmpty())
                    return;
                text = queue.poll();
            }
            log.writeText(text);
            if (queue.isEmpty())
                log.flushStream();
        }
    }
}
