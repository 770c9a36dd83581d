/*
 * Runs a job in three phases: prepare on the event thread, doWork off it, and complete back on the
 * event thread, followed by release. startWith either starts right away or hops to the event
 * thread through LargeOperationStart. startInternal then hands the object to a new
 * LargeOperationThread or to a LargeOperationRunnable on a named context queue. After doWork, a
 * LargeOperationCompletion is posted with invokeLater. In any phase, an
 * OperationCancelledException stops the job quietly, while any other Throwable is reported and
 * also stops it; later phases and release then never run. A released object ignores every entry
 * point.
 */
package CVS.util;

public abstract class LargeOperation extends CVS.LifecycleObject {
    
    /**
     * When true, startWith calls startInternal on the caller's thread, and prepare is then never
     * called at all.
     */
    private boolean inline;
    
    public LargeOperation() {
        this(false);
    }
    
    public LargeOperation(boolean useThisThread) {
        inline = useThisThread;
    }
    
    public abstract void prepare() throws OperationCancelledException;
    
    public abstract void doWork() throws OperationCancelledException;
    
    public abstract void complete() throws OperationCancelledException;
    
    public final void startDefault() {
        startWith(false, null);
    }
    
    public final void startWith(boolean async, String contextName) {
        // Returns early if already released, so a finished or released operation cannot be
        // restarted.
        if (isReleased2()) {
            return;
        }
        
        if (inline) {
            startInternal(async, contextName);
        }
        else {
            ThreadSupport.invokeNowOrLater(new LargeOperationStart(this, async, contextName));
        }
    }
    
    final void startInternal(boolean async, String contextName) {
        if (isReleased2()) {
            return;
        }
        
        // prepare is only run here in the non-inline case, where invokeNowOrLater has put this
        // call on the event thread.
        if (!inline) {
            try {
                prepare();
            } catch (OperationCancelledException oce) {
                return;
            } catch (Throwable t) {
                ErrorReporter.report(t, this.getClass(), "execute in ET before large op");
                return;
            }
        }
        
        // async queues the work on the context named contextName; otherwise a dedicated thread is
        // started for this one operation.
        if (async) {
            final LargeOperationRunnable task = new LargeOperationRunnable(this);
            ContextRegistry.getOrCreateInstance().getContext(contextName).enqueue(task);
        }
        else {
            new LargeOperationThread(this, "Large Operation Thread").start();
        }
    }
    
    final void runWorkOnThread() {
        if (isReleased2()) {
            return;
        }
        
        try {
            doWork();
        } catch (OperationCancelledException oce) {
            return;
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "execute large op");
            return;
        }
        
        // Completion is posted only when doWork returns normally, so complete never sees a failed
        // or cancelled run.
        ThreadSupport.invokeLater(new LargeOperationCompletion(this));
    }
    
    final void runCompletionStep() {
        if (isReleased2()) {
            return;
        }
        
        try {
            complete();
        } catch (OperationCancelledException oce) {
            return;
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "execute in ET after large op");
            return;
        }
        
        // Only a fully successful run releases the operation; a cancelled or failed phase leaves
        // it unreleased.
        release();
    }
}
