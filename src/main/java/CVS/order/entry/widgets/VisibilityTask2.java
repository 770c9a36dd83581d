package CVS.order.entry.widgets;

import java.util.Objects;

class VisibilityTask2 extends CVS.util.RunnableTask {
    final boolean visible;
    final CancelReplaceDialog2 owner;

    VisibilityTask2(CancelReplaceDialog2 owner, boolean visible) {
        // Visibility is fixed when the task is built and applied to realizedLabel when it
        // runs.
        this.visible = visible;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.realizedLabel.setVisible(visible);
    }
}
