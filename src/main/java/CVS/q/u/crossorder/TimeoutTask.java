/*
 * Scheduled task that closes its panel by calling onHidden(); CrossOrderPanel.close() schedules it
 * with a 5000 ms delay.
 */
package CVS.q.u.crossorder;

import CVS.util.ScheduledTask;

import java.util.Objects;

class TimeoutTask extends ScheduledTask {
    final CrossOrderPanel panel;

    public TimeoutTask(CrossOrderPanel panel) {
        super();

        Objects.requireNonNull(panel);

        this.panel = panel;
    }

    @Override
    public void execute() {
        panel.onHidden();
    }
}
