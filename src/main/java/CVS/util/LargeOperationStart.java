/*
 * Runnable that carries a LargeOperation's start request to the event thread and there calls
 * startInternal with the stored flag and context name.
 */
package CVS.util;

import java.util.Objects;

class LargeOperationStart extends RunnableTask {
    
    /**
     * Despite the constructor's parameter name, this holds the async choice made in startWith, and
     * execute passes it as startInternal's async argument.
     */
    final boolean inline;
    
    final String name;
    
    final LargeOperation operation;
    
    LargeOperationStart(LargeOperation operation, boolean useThisThread, String contextName) {
        super();
        
        this.inline = useThisThread;
        this.name = contextName;
        
        Objects.requireNonNull(operation);
        this.operation = operation;
    }
    
    @Override
    protected void execute() {
        operation.startInternal(inline, name);
    }
}
