/*
 * Carries one message and its panel so a log call made off the event thread can be replayed later
 * through LogPanel.log.
 */
package CVS.ui.install;

import CVS.util.RunnableTask;

import java.util.Objects;

class LogTask extends RunnableTask {

    final String message;
    final LogPanel owner;

    LogTask(LogPanel logPanel, String message) {
        this.message = message;
        // A null panel is rejected here, because execute would otherwise fail later on the event
        // thread.
        this.owner = Objects.requireNonNull(logPanel);
    }

    @Override
    public void execute() {
        owner.log(message);
    }
}
