package CVS.opm.estimations;

import CVS.util.ScheduledTask;

/**
 * Scheduled task that performs the estimations autosave.
 */
class EstimationsAutosaveTask extends ScheduledTask {

    /**
     * Link to the owning autosave controller.
     */
    final EstimationsAutosave owner;

    /**
     * Creates a new task.
     *
     * @param owner The owning controller.
     */
    EstimationsAutosaveTask(EstimationsAutosave owner) {
        super();
        this.owner = owner;
    }

    /*
     * @see CVS.util.ScheduledTask#execute()
     */
    @Override()
    public void execute() {
        // Called on each scheduled run; the owner itself ignores runs after its release.
        this.owner.saveEstimations();
    }
}
