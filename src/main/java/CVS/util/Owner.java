package CVS.util;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * A multi-thread executor. A number of consumer threads fetch values from a
 * shared ValueIterator and pass each of them to an UpdateConsumer; the caller
 * waits until all the consumers are done.<br><br>
 * Consumer threads are kept between executions and released by a watchdog
 * once they have been idle for a while.
 */
public class Owner extends LifecycleObject {

    private boolean debug = false;

    private ConsumerWatchdog watchdog;

    /**
     * The instantiated threads that process data in parallel.
     */
    private ObjectList consumers;

    /**
     * The readable identifier for this concurrent executor. The identifier
     * is used to give a correct name to threads that are involved in the execution.
     */
    private String name;

    /**
     * The handler for the updates in each data.
     */
    private UpdateConsumer handler;
    
    /**
     * Set first in release, so a running execute stops waiting.
     */
    private boolean released9;

    /**
     * Creates a new Concurrent Update Executor.
     * @param name a string identifier for the owner. The name of the threads
     * that this executor spawns will have a name starting with this identifier.
     * @param updateHandler a delegate object used to perform an update for each object.
     * The update logic is not part of the Owner.
     */
    public Owner(String name, UpdateConsumer updateHandler) {

        this.handler = updateHandler;
        this.released9 = false;

        // name must be non-empty; its first letter is capitalized for thread names.
        if (Character.isLowerCase(name.charAt(0))) {
            name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
        
        this.name = name;
        
        // The watchdog is scheduled at once but acts only after ensureConsumers arms it.
        this.watchdog = new ConsumerWatchdog(this);
    }

    @Override
    public void release() {
        
        if (isReleased2()) return;
        
        this.released9 = true;
        
        // cancelSafely also disarms the watchdog before the consumers are released.
        watchdog.cancelSafely();
        
        releaseConsumers();
        
        handler = null;
        
        super.release();
    }

    /**
     * Ensures that the consumer Threads are instantiated, at most ten of them.
     * Missing threads are added to the ones already created.
     * @param threadsCount the number of consumers to produce.
     */
    private synchronized void ensureConsumers(int threadsCount) {

        // Capped at ten. The pool only grows here: a larger later request adds threads numbered
        // from the current size, and a smaller one reuses them all.
        threadsCount = Math.min(10, threadsCount);

        if (this.consumers == null) {
            
            this.consumers = new ObjectList(threadsCount);
            
            for (int i = 0; i < threadsCount; i++) {
                
                String id = this.name + " - Consumer[" + i + "]";
                
                ConsumerThread cThread = new ConsumerThread(this, id); /* the new thread starts itself in constructor */
                
                consumers.add(cThread);
            }
            
            watchdog.arm();
            
        } else {
            
            for (int i = consumers.size(); i < threadsCount; i++) {
                
                String id = this.name + " - Consumer[" + i + "]";
                
                ConsumerThread cThread = new ConsumerThread(this, id); /* the new thread starts itself in constructor */
                
                consumers.add(cThread);
            }
        }
    }

    /**
     * Not synchronized, so the watchdog can ask while execute holds the lock. The field is read
     * once because releaseConsumers may null it.
     */
    final boolean canReleaseConsumers() {

        boolean someoneIsStillBusy = false;

        try {
            
            ObjectList consumers = this.consumers;
            
            if (consumers != null) {
                
                for (int i = 0; i < consumers.size(); i++) {
                    
                    ConsumerThread cThread = (ConsumerThread)consumers.get(i);
                    
                    if ((cThread != null) && cThread.isBusy()) {
                        
                        someoneIsStillBusy = true;
                        
                        break;
                    }
                }
            }
            
        } catch (Throwable t) {
            
            ErrorReporter.report(t, getClass(),
                "Concurrent Updates Executor - can release consumers?");
        }
        
        return !someoneIsStillBusy;
    }

    /**
     * Synchronized with execute, so the watchdog cannot tear down the consumers during a run. The
     * next execute builds a new pool.
     */
    final synchronized void releaseConsumers() {
        
        if (consumers == null) return;

        /* mark all the concurrent threads as finished so they no longer wait for work */
        for (int i = 0; i < consumers.size(); i++) {
            
            ((ConsumerThread)consumers.get(i)).markFinished();
        }
        
        consumers.release();
        
        consumers = null;
        
        watchdog.disarm();
    }

    /**
     * Other names of execute.
     */
    public void publish(ObjectListView sourceList) {
        execute(sourceList);
    }

    public void update(ObjectListView sourceList) {
        execute(sourceList);
    }

    public void submit(ObjectListView sourceList) {
        execute(sourceList);
    }

    public void attach(ObjectListView sourceList) {
        execute(sourceList);
    }

    public void processAll(ObjectListView sourceList) {
        execute(sourceList);
    }

    /**
     * Feeds every value of sourceList to the handler on up to ten consumers sharing one
     * ValueIterator, and returns when none is busy. Failures are reported; the iterator is
     * released either way.
     */
    public synchronized void execute(ObjectListView sourceList) {

        /**
         * Nothing to do if there is no handler or if the Executor is released.
         */
        if ((handler == null) || released9 || isReleased2()) {
            
            return;
        }
        
        /**
         * An Executor should never handle null values, but if this is asked of it,
         * the Executor should ignore the issue with no harm.
         */
        if ((sourceList == null) || (sourceList.size() == 0)) {
            
            return;
        }
        
        ValueIterator sharedProducer = new ValueIterator(this, sourceList);

        try {

            long start = System.currentTimeMillis();

            // One consumer per value, up to ten, so a two-value list needs only two threads.
            ensureConsumers(sourceList.size());
            
            /* reset the watchdog */
            watchdog.touch();

            /* assign the work worker */
            for (int i = 0; i < consumers.size(); i++) {
                
                ((ConsumerThread)consumers.get(i)).setWork(sharedProducer, handler);
            }

            boolean keepGoing = true;

            do {

                /* Wait for all the consumers to be done */
                keepGoing = false;
                
                /* check whether there are any consumers still working */
                for (int i = 0; i < consumers.size(); i++) {
                    
                    // isBusy also counts work that has been set but not yet taken.
                    if (((ConsumerThread)consumers.get(i)).isBusy()) {
                        
                        keepGoing = true;
                        
                        break;
                    }
                }

                /* some threads are still busy, let them go ahead before moving on */
                if (keepGoing) {
                    
                    try {
                        // An interrupt or release ends the wait even if consumers are still busy.
                        Thread.sleep(1);

                    } catch (Throwable t) {

                        if (t instanceof InterruptedException) Thread.currentThread().interrupt();

                        keepGoing = false;
                    }
                }

            } while (keepGoing && !released9);

            long end = System.currentTimeMillis();

            /* Ready? Provide some feedback information about duration and updates */
            
            if (debug) {

                DebugLogger.archiveLog("================= Concurrent Updates Executor ===================");

                long timeTaken = end - start;

                int totalUpdatesCount = 0;

                for (int i = 0; i < consumers.size(); i++) {

                    ConsumerThread cThread = (ConsumerThread)consumers.get(i);

                    totalUpdatesCount += cThread.getUpdateCount();

                    DebugLogger.archiveLog(cThread.getId() + ": updates=" + cThread.getUpdateCount() + ", took=" + cThread.getDuration() + "ms");
                }

                DebugLogger.archiveLog("Total: updates=" + totalUpdatesCount + ", took=" + timeTaken + "ms");
            }
            
        } catch (Throwable t) {
            
            ErrorReporter.report(t, getClass(),
                "Concurrent Updates Executor - execute updates");
        }
        
        sharedProducer.release();
    }
}
