/*
 * Runs one Executable on its own WorkerThread for LoaderTask: doWork calls execute while a task is
 * held, and markFinished drops the task once before finishing the thread.
 */
package CVS.util;

import java.util.Objects;

class ConcurrentTask extends WorkerThread {
    
    private Executable task;

    public ConcurrentTask(LoaderTask owner, String name, Executable task) {
        
        super(name);
        
        Objects.requireNonNull(owner);
        
        this.task = task;
    }
    
    @Override
    public void markFinished() {
        
        if (isFinished()) return;
        
        this.task = null;
        
        super.markFinished();
    }

    @Override
    public void doWork() {
        
        if (task != null) {
            
            task.execute();
        }
    }
}
