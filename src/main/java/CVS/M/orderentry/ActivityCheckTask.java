package CVS.M.orderentry;

import CVS.util.RunnableTask;

/**
 * Executes on the event thread in order to refresh the activity light.
 */
class ActivityCheckTask extends RunnableTask {

    final ActivityTracker owner;

    ActivityCheckTask(ActivityTracker o) {
        this.owner = o;
    }

    @Override
    public void execute() {
        // refreshLight touches Swing components, so it runs from this posted task.
        this.owner.owner.refreshLight();
    }
}
