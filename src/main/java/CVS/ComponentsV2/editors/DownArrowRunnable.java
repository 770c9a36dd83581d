/*
 * Runnable body for DownArrowHandler: it reaches the editor through the handler's owner field and
 * calls its endIncrease.
 */
package CVS.ComponentsV2.editors;

import CVS.util.RunnableTask;

import java.util.Objects;

/*package*/ class DownArrowRunnable extends RunnableTask {

    final DownArrowHandler owner;

    /*package*/ DownArrowRunnable(DownArrowHandler ds) {
        Objects.requireNonNull(ds);
        owner = ds;
    }

    @Override
    protected void execute() {
        owner.owner.endIncrease();
    }
}
