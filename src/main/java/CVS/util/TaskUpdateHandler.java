/*
 * Adapts LoaderTask tasks to UpdateConsumer: each value handed over by Owner's consumer threads is
 * cast to Executable and run, and any throwable is reported under the owner's taskName, so the
 * consumer loop keeps going.
 */
package CVS.util;

import java.util.Objects;

class TaskUpdateHandler implements UpdateConsumer {

    final LoaderTask executor;
    
    TaskUpdateHandler(LoaderTask owner) {
        
        Objects.requireNonNull(owner);
        
        executor = owner;
    }
    
    public void runTask(Executable task) {
        
        try {
            task.execute();
            
        } catch (Throwable tt) {
            
            ErrorReporter.report(tt, getClass(), "Concurrent Tasks Executor [ " + executor.taskName + "] - update in task in handler");
        }
    }

    @Override
    public void accept(Object update) {
        
        runTask((Executable)update);
    }
}
