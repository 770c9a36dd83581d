/*
 * Passes XML updates to a sink through a push thread. start creates the thread and restart
 * replaces it. push and skipUpdates go to the current thread, and stop marks it finished and drops
 * it. All of these are synchronized on the instance, but dumpQueue reads the current thread
 * without locking.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.io.File;

public class UpdateBuffer extends LifecycleObject {

    static int highPriority   = 9;
    static int mediumPriority = 7;
    static int lowPriority    = 5;

    private PushThread buffer;
    String name;
    private UpdateSink listener;

    public UpdateBuffer(String name, UpdateSink listener) {
        this.name = name;
        this.listener = listener;
    } //UpdateBuffer(String, UpdateSink)


    @Override
    public synchronized void  release() {
        // Guard keeps a repeated release from stopping twice or clearing the listener again.
        if (isReleased2()) {
            return;
        }
        // The thread is stopped before the listener is dropped.
        stop();
        listener = null;
        super.release();
    }


    public synchronized void start() {
        if (isReleased2()) return;
        // Restarting marks the old thread finished before replacing it, so only the newest thread
        // receives pushes.
        if (buffer != null) {
            buffer.markFinished();
        } //if
        buffer = new PushThread(this, name, listener);
    } //start()

    public synchronized void skipUpdates() {
        if (buffer != null) {
            int size = buffer.size();
            ConsoleLogger.println("[......] " + name + " - skipping " + size + " updates");
            buffer.wake();
        } //if
    } //skipUpdates()

    public synchronized void push(XmlNode update) {
        // Updates pushed before start or after stop are dropped silently.
        if (buffer != null) {
            buffer.push(update);
        } //if
    } //push(XmlNode)


    public synchronized void stop() {
        if (buffer != null) {
            buffer.markFinished();
            buffer = null;
        } //if
    } //stop()


    public void dumpQueue(File file) {
        if (file == null) return;
        try {
            // Read once into a local because this method is not synchronized and stop may null the
            // field at any time.
            PushThread current = buffer;
            if (current != null) {
                current.dumpQueue(file);
            } //if
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(),
                                 "xml updates buffer \"" +name + "\" - dump qeue to file: "
                                 + file.getAbsolutePath());
        } //try
    } //dumpQueue(File file)

}
