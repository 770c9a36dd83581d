package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that updates a PutCallRatioItem away from the event thread.
 */
class PutCallRatioUpdateTask extends RunnableTask {

    final PutCallRatioItem owner;

    PutCallRatioUpdateTask(PutCallRatioItem owner){
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
	protected void execute() {
        // Runs off the event thread, so beginUpdate reads the ratio here instead of resubmitting.
        owner.beginUpdate();
    }
}
