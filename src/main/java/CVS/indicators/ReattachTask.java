package CVS.indicators;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task used to re-initialise the indicator's chart value. Instance of this
 * task is posted to the context during attachment.
 */
class ReattachTask extends RunnableTask {

    /**
     * The indicator
     */
    final PercentIndicator owner;


    /**
     * Create initialisation task
     *
     */
    ReattachTask(PercentIndicator owner) {
        this.owner = Objects.requireNonNull(owner);
    } // end constructor

    /**
     * Task body
     */
    @Override
    protected void execute() {
        // Releasing first drops any value and listener left from an earlier attach before init
        // creates a new one.
        owner.release();
        owner.init();
    } // end 'execute'

} // end 'ReattachTask'
