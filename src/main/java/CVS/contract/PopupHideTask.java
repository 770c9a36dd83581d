/*
 * A task that hides the popup when run; ValuePopup.release queues it through
 * SwingUtils.invokeLater.
 */
package CVS.contract;

import CVS.util.RunnableTask;

import java.util.Objects;

class PopupHideTask
extends RunnableTask {
    final ValuePopup owner;

    PopupHideTask(ValuePopup owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.owner.hidePopup();
    }
}
