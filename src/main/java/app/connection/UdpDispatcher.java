/*
 * Separates UDP reception from message splitting: the receiving thread enqueues raw datagram text,
 * and this thread, started by its own constructor, removes entries in arrival order and splits
 * them into messages through the listener. The queue is unbounded, and peakSize records its
 * greatest length.
 */
package app.connection;

import java.util.LinkedList;

class UdpDispatcher extends Thread {

    private UdpListener          listener     = null;
    private int               peakSize          = 0;
    private LinkedList        queue             = new LinkedList();

    public UdpDispatcher(UdpListener owner, UdpListener listener) {
        super();
        this.listener = listener;
        this.start();
    }

    public void enqueue(String entry) {
        synchronized (this.queue) {
            this.queue.add(entry);
            if (this.queue.size() > this.peakSize)
                this.peakSize = this.queue.size();
            this.queue.notify();
        }
    }

    public void run() {
        String                  entry       = null;
        for ( ; ; ) {
            synchronized (this.queue) {
                while (this.queue.size()==0) {
                    try {
                        this.queue.wait();
                    } catch (Exception ignored) {;}
                }
                entry = (String)this.queue.remove(0);
            }
            this.listener.splitMessages(entry);
        }
    }
}
