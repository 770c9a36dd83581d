package CVS.indicators;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task used to release the indicator's chart value
 */
class ReleaseTask extends RunnableTask {

    /**
     * The indicator
     */
    final PercentIndicator owner;


    /**
     * Create release task
     *
     */
    ReleaseTask(PercentIndicator owner) {
        this.owner = Objects.requireNonNull(owner);
    } // end constructor

    /**
     * Task body
     */
    @Override
    protected void execute() {
        // This releases the chart value on the context the task was posted to.
        owner.release();
    } // end 'execute'

} // end 'ReleaseTask'
