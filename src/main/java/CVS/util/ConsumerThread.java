package CVS.util;

import java.util.Objects;

/**
 * A background thread that works with the support of an iterator and
 * a consumer of update information. The thread is given work to do
 * by a value iterator and retrieves its tasks from this source.
 */
class ConsumerThread extends WorkerThread {

    /**
     * The work provider serves task till a null object is returned.
     */
    private ValueIterator source;

    /**
     * The consumer process any update notified by this thread.
     */
    private UpdateConsumer consumer;
    
    private boolean consuming;
    
    private long lastDuration;
    
    private int lastCount;
    
    private Object lock = new Object();
    
    private boolean pending;

    /**
     * The thread starts itself before the constructor returns.
     */
    public ConsumerThread(Owner owner, String id) {

        super(id);
        
        Objects.requireNonNull(owner);
        
        start();
    }
    
    /**
     * Ignored once finished. pending is set only when both source and consumer are non-null.
     */
    public void setWork(ValueIterator source, UpdateConsumer consumer) {
        
        synchronized (lock) {
            
            if (!isFinished()) {
                
                this.source = source;

                this.consumer = consumer;

                if ((source != null) && (consumer != null)) {

                    pending = true;
                }
            }
        }
    }
    
    /**
     * Clearing consuming under the lock stops the inner loop after the current value.
     */
    @Override
    public void markFinished() {
        
        synchronized (lock) {
            
            if (!isFinished()) {
                
                this.consumer = null;

                this.source = null;
                
                this.pending = false;
                
                this.consuming = false;

                super.markFinished();
            }
        }
    }
    
    /**
     * pending covers work that has been set but not taken; consuming covers work in progress.
     */
    public boolean isBusy() {
        
         return this.consuming || this.pending;
    }
    
    public int getUpdateCount() {
        
        return lastCount;
    }
    
    public long getDuration() {
        
        return lastDuration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doWork() {
        
        while (!isFinished()) {
            
            ValueIterator source;
            
            UpdateConsumer consumer;
            
            // Take the work under the lock and clear pending, so a later setWork marks new work.
            synchronized(lock) {
                
                source = this.source;
                
                consumer = this.consumer;
                this.consuming = (source != null) && (consumer != null);
                
                this.pending = false;
            }
            
            /* work arrived. */
            if ((source != null) && (consumer != null)) {
                
                this.consuming = true;
                
                long start = System.currentTimeMillis();
                
                int count = 0;
                
                /* Consume elements of iterator through update consumer */
                try {
                    Object update = source.next();
                    
                    // Stops at the first null from the source, or when markFinished clears
                    // consuming.
                    while ((update != null) && this.consuming) {
                        
                        count++;
                        
                        consumer.accept(update);
                        
                        update = source.next();
                    }

                } catch (Throwable t) {

                    // A throw ends this thread's share of the run. Other consumers keep draining
                    // the shared source.
                    ErrorReporter.report(t, getClass(),
                            "Concurrent Update Executor - consumer thread execution");
                }
                
                this.lastDuration = System.currentTimeMillis() - start;
                
                this.lastCount = count;
                
                synchronized(lock) {
                    
                    /* make sure the last instance of source and consumer are still not used in case new requests arrived
                    during the release of this work request */
                    if (!this.pending) {
                        
                        this.consumer = null;

                        this.source = null;
                    }
                    
                    this.consuming = false;
                }
            }
            
            // Sleep only when idle, so new work set during the run is picked up at once.
            if (!pending && !isFinished()) {
                
                try {
                    Thread.sleep(10);

                } catch (Throwable t) {

                    ErrorReporter.report(t, getClass(),
                            "Concurrent Update Executor - consumer thread interrupted");
                }
            }
        }
    }
}
