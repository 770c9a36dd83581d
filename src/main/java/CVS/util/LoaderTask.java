/*
 * Collects Executable tasks and runs them all, returning only when the run ends. executeTasks
 * picks a strategy by count: none does nothing, and one runs on the calling thread. More than
 * maxThreads go to a temporary Owner whose pooled threads pull them through TaskUpdateHandler, and
 * any other count gets one ConcurrentTask thread per task, polled until each reports finished.
 * Failures are reported through ErrorReporter, not thrown.
 */
package CVS.util;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Runs a list of tasks concurrently. When there are more tasks than the
 * allowed number of threads, the tasks are handed to an Owner; otherwise
 * each task gets its own thread and the method waits for all of them.
 */
public class LoaderTask extends LifecycleObject {

    /**
     * Tasks in insertion order; a task's index here becomes part of its thread name.
     */
    private ObjectList tasks;

    /**
     * Package-visible so TaskUpdateHandler can name the run in its error reports.
     */
    String taskName;
    
    private int maxThreads;
    
    public LoaderTask(String taskName) {
        
        this(taskName, 10);
    }
    
    public LoaderTask(String taskName, int maxThreads) {
        
        this.taskName = taskName;
        
        // Capped at 25, so new LoaderTask("x", 40) runs at most 25 threads at once; the
        // one-argument constructor uses 10.
        maxThreads = Math.min(maxThreads, 25);
        
        this.maxThreads = maxThreads;
        
        tasks = new ObjectList(maxThreads);
    }
    
    @Override
    public void release() {
        
        if (isReleased2()) return;
        
        tasks.release();

        super.release();
    }

    public void addTask(Executable task) {
        
        tasks.add(task);
    }
    
    public ObjectListView getTasks() {
        
        return tasks.getView();
    }

    public void add(Executable task) {
        addTask(task);
    }

    public ObjectListView getResults() {
        return getTasks();
    }

    public void start() {
        executeTasks();
    }

    public void execute() {
        executeTasks();
    }

    public void runAll() {
        executeTasks();
    }

    public void executeTasks() {
        
        try {
            
            if (tasks.size() == 0) return;
           
            if (tasks.size() == 1) {
                
                Executable task = (Executable)tasks.first();
                
                // A null single task is skipped, and no thread is created for one task.
                if (task != null) task.execute();
                
                return;
            }
            
            if (tasks.size() > maxThreads) {
                
                UpdateConsumer updateHandler = new TaskUpdateHandler(this);
                
                // The Owner caps its own pool at 10 consumer threads regardless of maxThreads; its
                // execute blocks until every consumer is idle, and release then stops those
                // threads and the watchdog.
                Owner concurrentExecutor = new Owner(taskName, updateHandler);
                
                concurrentExecutor.execute(tasks.getView());
                
                concurrentExecutor.release();

                return;

            } else {

                ObjectList workers = new ObjectList(maxThreads);
                
                boolean interrupted = false;
                
                int fromIndex = 0;
                
                while (fromIndex < tasks.size()) {
                    
                    // This branch runs only with at most maxThreads tasks, so the first batch
                    // already reaches tasks.size() and the loop makes a single pass.
                    int toIndex = Math.min(fromIndex+maxThreads, tasks.size());
                    
                    workers.clear();
                    
                    for (int i = fromIndex; i < toIndex; i++) {
                        
                        Executable task = (Executable)tasks.get(i);

                        String id = taskName + " [" + i +"]";

                        ConcurrentTask cThread = new ConcurrentTask(this, id, task);
                        
                        cThread.start();
                        
                        workers.add(cThread);
                    }
                    
                    boolean finished;
                    
                    /* wait until every worker of this batch is done */
                    do {
                        
                        // Polls every 10 ms. Any throwable from sleep stops the wait for this
                        // batch and leaves its threads running; only an InterruptedException is
                        // remembered.
                        try {
                            Thread.sleep(10);
                            
                        } catch (Throwable tie) {
                            
                            if (tie instanceof InterruptedException) interrupted = true;
                            
                            break;
                        }
                        
                        finished = true;
                        
                        for (int i = 0; i < workers.size(); i++) {
                            
                            if (!((ConcurrentTask)workers.get(i)).isFinished()) {
                                
                                finished = false;
                                
                                break;
                            }
                        }
                        
                    } while (!finished);
                    
                    fromIndex = toIndex;
                }
                
                workers.release();
                
                // Restores the interrupt status that catching InterruptedException cleared, so
                // callers can still see it.
                if (interrupted) Thread.currentThread().interrupt();
            }
        } catch (Throwable t) {
            
            ErrorReporter.report(t, getClass(),
                "Concurrent Tasks Executor - execute");
        }
    }
}
