package CVS.timesales;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Task which advances the color scheme each time it is triggered.
 */
class InjectTimerTask extends ScheduledTask {

    final ColorScheme timer;

    /**
     * Constructor creates the task for the given color scheme.
     * 
     * @param panel The color scheme to advance.
     */
    InjectTimerTask(ColorScheme panel) {
        Objects.requireNonNull(panel);
        this.timer = panel;
    }

    /**
     * Is called when the timer is triggered.
     */
    @Override
    public void execute() {
        timer.advance();
    }
}
