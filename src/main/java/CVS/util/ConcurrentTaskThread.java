/*
 * Wraps one Task as a WorkerThread for TaskRunner.runConcurrently and names the thread after the
 * task. Once markFinished clears the task, doWork does nothing, and run skips the work entirely if
 * the thread was marked before it started.
 */
package CVS.util;

class ConcurrentTaskThread extends WorkerThread
{
    private Task task;
    
    public ConcurrentTaskThread(TaskRunner taskRunner, Task task)
    {
        super(task.getName());
        
        this.task = task;
    }
    
    /**
     * @see CVS.util.WorkerThread#markFinished()
     */
    public void markFinished()
    {
        if(isFinished())
            return;
            
        task = null;
        super.markFinished();
    }
    
    /**
     * @see CVS.util.WorkerThread#doWork()
     */
    public void doWork()
    {
        if(task == null)
            return;
            
        task.execute();
    }
}
