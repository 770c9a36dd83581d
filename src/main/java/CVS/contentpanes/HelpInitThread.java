package CVS.contentpanes;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Loads the help topics of a HelpModel in the background.
 */
class HelpInitThread extends WorkerThread {

    final HelpModel owner;

    HelpInitThread(HelpModel owner, String name) {
        super(name);
        Objects.requireNonNull(owner);
        this.owner = owner;
        setDaemon(true);
    }

    @Override
    protected void doWork() {
        owner.loadConfig(owner.appName);
    }
}
