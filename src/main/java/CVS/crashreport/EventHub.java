package CVS.crashreport;

import CVS.collections.ObjectList;

/**
 *  A Singleton <code>EventHub</code> which holds installed listeners
 *  and sends callbacks to them when its running state changes.
 * */
public class EventHub {
    /**
     * Singleton object instance;
     * */
    private static volatile EventHub instance = null;
    /**
     * Flag: whether the hub is running.
     * */
    private boolean running;
    /**
     * Installed listeners.
     * */
    private ObjectList listeners = new ObjectList(2);

    /**
     * Get the singleton object, creating it on first use.
     * */
    public static EventHub getInstance() {
        // Double-checked locking. The volatile field lets the unlocked first read see a fully
        // built hub.
        if(instance==null){
            synchronized (EventHub.class) {
                if(instance ==null)
                    instance = new EventHub();
            }
        }
        return instance;
    }

    private EventHub() {}

    /**
     * Check if the hub is running
     * @return TRUE when running; else FALSE
     *
     * */
    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void addListener(PreviewCallbacks callback){
        listeners.add(callback);
    }

    public synchronized void removeListener(PreviewCallbacks callback){
        // Removal goes by identity, so an equal but distinct callback stays installed.
        listeners.removeIdentity(callback);
    }

    public synchronized void notifyStarted() {
        // The state is set before the callbacks run, so a callback reading isRunning sees the new
        // value.
        this.running = true;
        for (PreviewCallbacks p : (Iterable<PreviewCallbacks>) listeners) {
            p.enableYes();
        }
    }

    public synchronized void notifyStopped() {
        this.running = false;
        for (PreviewCallbacks p : (Iterable<PreviewCallbacks>) listeners) {
            p.disableYes();
        }
    }
    public synchronized void notifyPaused() {
        // Pause counts as not running, so double clicks do nothing while paused.
        this.running = false;
        for (PreviewCallbacks p : (Iterable<PreviewCallbacks>) listeners) {
            p.disableYesOnClose();
        }
    }
}
