package CVS.sync;

/**
 * The application's synchronization service. Only its running state is known from its callers:
 * the application starts it again after a reconnect unless it is already running.
 */
public final class SyncService {

    private static final SyncService instance = new SyncService();

    private volatile boolean running;

    private SyncService() {
    }

    public static SyncService getInstance() {
        return instance;
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void start() {
        running = true;
    }
}
