/*
 * Scheduled task whose execute posts an UpArrowRunnable through SwingUtils.invokeLater, and that
 * runnable calls endDecrease on the owning AbstractIncreaseDecreaseEditor.
 */
package CVS.ComponentsV2.editors;

import CVS.util.RunnableTask;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

/*package*/ class UpArrowHandler extends ScheduledTask {

    /**
     * Posted on every execute; cancelSafely drops it after the base cancel.
     */
    private RunnableTask task;
    final AbstractIncreaseDecreaseEditor owner;

    public UpArrowHandler(AbstractIncreaseDecreaseEditor owner) {
        task = new UpArrowRunnable(this);
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void cancelSafely() {
        super.cancelSafely();
        task = null;
    }

    @Override
    public void execute() {
        SwingUtils.invokeLater(task);
    }
}
