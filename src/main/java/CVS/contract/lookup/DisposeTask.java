package CVS.contract.lookup;

import CVS.util.RunnableTask;

/**
 * Task that disposes the target LegQuote when it is executed.
 */
class DisposeTask extends RunnableTask {
    // LegQuote this task works on.
    final LegQuote target;
    /**
     * Class constructor.
     * @param quote LegQuote that's target for this task.
     */
    DisposeTask(LegQuote quote){
        // Built with no scheduled action of its own; all of the work happens in execute.
        super();
        target = quote;
    }

    /**
     * Dispose the target LegQuote.
     */
    @Override
    public void execute() {
        // The quote is disposed only when the task runs, not when the task is created.
        target.dispose();
    }
}
