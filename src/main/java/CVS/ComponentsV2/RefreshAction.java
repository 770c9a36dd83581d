/*
 * A task that, when executed, calls onAction on the PopupContent given at construction.
 */
package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshAction
        extends RunnableTask {
    final PopupContent owner;

    RefreshAction(PopupContent popup) {
        this.owner = Objects.requireNonNull(popup);
    }

    @Override
    public void execute() {
        owner.onAction();
    }
}
