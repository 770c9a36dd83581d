package CVS.chart.order;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Implements the task which shows a message window.
 * 
 */
class ShowMessageTask extends RunnableTask {

    /**
     * The target window title.
     */
    final String title;

    /**
     * The target window message.
     */
    final String message;

    /**
     * The source of this task.
     */
    final OrderLine owner;

    /**
     * Constructs the object.
     * @param owner The owner of this task.
     * @param title Target window title.
     * @param message Target window message.
     */
    ShowMessageTask(OrderLine owner, String title, String message) {
        this.title = title;
        this.message = message;

        // perform() calls back into the owner, so it must exist. A null title or message is passed
        // on unchanged.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        // Runs on the event thread, so showMessage opens the window instead of queuing again.
        owner.showMessage(title, message);
    }


}
