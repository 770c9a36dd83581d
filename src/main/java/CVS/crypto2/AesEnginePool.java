/*
 * Shares one AesEngine among all holders and counts them. acquire creates the engine on demand and
 * adds one, and release subtracts one. A repeating ReleaseTask drops the engine once the count is
 * zero, so the next acquire builds a fresh one.
 */
package CVS.crypto2;

import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

class AesEnginePool {
    private AesEngine engine;
    private int refCount;

    private static volatile AesEnginePool instance = null;

    public static AesEnginePool getInstance() {
        if(instance == null) {
            synchronized(AesEnginePool.class) {
                if(instance == null) instance = new AesEnginePool();
            }
        }

        return instance;
    }

    private AesEnginePool() {
        try {
            ReleaseTask releaseTask = new ReleaseTask(this);

            TimerRegistry.getInstance().getDefaultGroup().attachRepeating(releaseTask, 60000L, 10000L);
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "Crypto - schedule the release task");
        }
    }

    public synchronized AesEngine acquire() {
        if(engine == null) engine = new AesEngine();

        refCount++;

        return engine;
    }

    public synchronized void release(AesEngine aesEngine) {
        // A release for an engine the pool no longer holds is ignored, so the count tracks only
        // the current engine.
        if(aesEngine != engine) return;

        refCount--;
    }
    // This method is called by the release task.
    // If no longer used, release the engine.
    final synchronized void releaseIfUnused() {
        if(engine == null) return;

        if(refCount == 0) {
            engine.release();

            engine = null;
        }
    }
}
