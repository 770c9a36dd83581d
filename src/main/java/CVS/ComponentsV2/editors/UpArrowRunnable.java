/*
 * Runnable body for UpArrowHandler: it reaches the editor through the handler's owner field and
 * calls its endDecrease.
 */
package CVS.ComponentsV2.editors;

import CVS.util.RunnableTask;

import java.util.Objects;

/*package*/ class UpArrowRunnable extends RunnableTask {

    final UpArrowHandler owner;

    /*package*/ UpArrowRunnable(UpArrowHandler ds) {
        Objects.requireNonNull(ds);
        owner = ds;
    }

    @Override
    protected void execute() {
        owner.owner.endDecrease();
    }
}
