/*
 * Hands queued messages to a Connection on a separate task: enqueue appends an entry and wakes the
 * waiting consumer, and execute removes entries in arrival order. Each entry is dispatched outside
 * the queue lock, so producers are not blocked while listeners run.
 */
package app.connection;

import CVS.util.RunnableTask;

import java.util.LinkedList;

class MessagePump extends RunnableTask {

    private Connection              connection      = null;
    private LinkedList              queue           = null;

    public void enqueue(String entry) {
        synchronized (this.queue) {
            this.queue.add(entry); this.queue.notify();
        }
    }

    @Override
    public void execute() {
        String              entry   = null;
        for ( ; ; ) {
            synchronized (this.queue) {
                while (this.queue.size()==0) {
                    try {
                        this.queue.wait();
                    } catch (Exception ignored) {;}
                }
                entry = (String)this.queue.remove(0);
            }
            this.connection.dispatch(entry);
        }
    }
}
