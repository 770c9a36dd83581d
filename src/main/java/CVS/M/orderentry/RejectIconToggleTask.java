package CVS.M.orderentry;

import CVS.util.RunnableTask;

/**
 * Executes the icon toggle on the event thread when the toggler runs elsewhere.
 */
class RejectIconToggleTask extends RunnableTask {

    final RejectIconToggler owner;

    RejectIconToggleTask(RejectIconToggler o) {
        super();
        this.owner = o;
    }

    @Override
    public void execute() {
        // Posted by the toggler so the swap runs on the event thread.
        this.owner.toggleRejectIcons();
    }
}
