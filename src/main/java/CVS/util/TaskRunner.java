/*
 * Holds an ordered list of Task objects and runs them either one after another on the caller's
 * thread or each on its own ConcurrentTaskThread. An optional CancelCheck is polled between tasks
 * or while waiting. runConcurrently blocks until every thread reports finished, the cancel check
 * fires or the wait is interrupted. It then marks all threads finished and releases them.
 */
package CVS.util;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/**
 * Ruleaza o lista de task-uri, secvential sau in paralel
 */
public class TaskRunner extends LifecycleObject
{
    private ObjectList tasks = new ObjectList(5);

    /**
     * @see CVS.LifecycleObject#release()
     */
    public void release()
    {
        if(isReleased2())
            return;
            
        tasks.release();
        super.release();
    }
    
    /**
     * Adauga task
     * @param task
     */
    public void addTask(Task task)
    {
        tasks.add(task);
    }
    
    /**
     * Goleste lista de task-uri
     *
     */
    public void clearTasks()
    {
        tasks.clear();
    }
    
    /**
     * Ruleaza secvential task-urile
     *
     */
    public void runSequentially()
    {
        runSequentially(null);
    }
    
    /**
     * Ruleaza secvential task-urile
     *
     */
    public void runSequentially(CancelCheck cancelCheck)
    {
        for(int i=0; i<tasks.size(); i++)
        {
            // Cancellation is checked before each task, so the task in progress runs to its end
            // and only later tasks are skipped.
            if(cancelCheck != null && cancelCheck.isCancelled())
                return;
                
            Task task = (Task)tasks.get(i);
            task.execute();
        }
    }
    
    /**
     * Ruleaza in paralel task-urile
     *
     */
    public void runConcurrently()
    {
        runConcurrently(null);
    }
    
    /**
     * Ruleaza in paralel task-urile
     *
     */
    public void runConcurrently(CancelCheck cancelCheck)
    {
        try
        {
            if(cancelCheck != null && cancelCheck.isCancelled())
                return;
        
            if(tasks.size() == 0)
                return;
                
            // A single task runs directly on the caller's thread, with no further cancel check and
            // no thread created.
            if(tasks.size() == 1)
            {
                Task task = (Task)tasks.first();
                task.execute();
                return;
            }
             
            ObjectList threads = new ObjectList(tasks.size());
            
            for(int i=0; i<tasks.size(); i++)
            {
                Task task = (Task)tasks.get(i);
                threads.add(new ConcurrentTaskThread(this, task));
            }
            
            // daca isSupported() e fals, task-urile ruleaza pe rand in thread-ul curent
            boolean serial = (!CVSApplication.isSupported());
            
            for(int i=0; i<threads.size(); i++)
            {
                ConcurrentTaskThread thread = (ConcurrentTaskThread)threads.get(i);
                                
                // In serial mode each thread object serves only as a wrapper. doWork runs on the
                // caller's thread and is skipped once cancelled, and marking the thread finished
                // keeps the wait loop below from blocking.
                if(serial)
                {
                    if(cancelCheck == null || !cancelCheck.isCancelled())
                        thread.doWork();
                    thread.markFinished();
                }
                else
                    thread.start();
            }
            
            // Polls every 100 ms until all threads report finished; in serial mode this ends after
            // the first sleep. An interrupted sleep ends the wait.
            while(cancelCheck == null || !cancelCheck.isCancelled())
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Throwable t)
                {
                    break;
                }
                
                boolean ok = true;
                for(int i=0; i<threads.size(); i++)
                {
                    ConcurrentTaskThread thread = (ConcurrentTaskThread)threads.get(i);
                    if(!thread.isFinished())
                    {
                        ok = false;
                        break;
                    }
                }
                
                if(ok)
                    break;
            }
            
            // ma asigur ca toate thread-urile rulate au facut
            //  markFinished, inclusiv pe cancel check
            for(int i=0; i<threads.size(); i++)
            {
                ConcurrentTaskThread thread = (ConcurrentTaskThread)threads.get(i);
                // After a cancel or interrupt, a thread may still be inside its task. Marking it
                // finished does not stop it, but it makes the thread skip its task if the task has
                // not begun.
                thread.markFinished();
            }

            threads.release();
        }
        catch (Throwable t)
        {
            // Errors from any step, including a task run on the caller's thread, are reported
            // instead of thrown.
            ErrorReporter.report(t, getClass(), "execute tasks concurrently");
        }
    }
}
