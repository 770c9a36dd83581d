package CVS.q.u.crossorder;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Shows the whole seconds left before the second phase of the cross each time it runs.
 */
class CountdownTask extends ScheduledTask {
    final CrossOrderPanel panel;
    private final long expiresAt;

    CountdownTask(CrossOrderPanel panel, int seconds) {
        super();

        Objects.requireNonNull(panel);

        this.panel = panel;
        this.expiresAt = System.currentTimeMillis() + seconds * 1000L;
    }

    @Override
    public void execute() {
        // Rounded up, so a countdown of 5 shows 5 first and 0 only once the time is up.
        final int secondsLeft = (int) Math.max((expiresAt - System.currentTimeMillis() + 999L) / 1000L, 0L);

        SwingUtils.invokeLater(() -> {
            // Once cancelled, the second phase owns the label.
            if (!isCancelled()) {
                panel.showCountdown(secondsLeft);
                panel.refreshLayout();
            }
        });
    }
}
