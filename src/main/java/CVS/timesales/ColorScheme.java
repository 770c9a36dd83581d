package CVS.timesales;

import CVS.util.TimerRegistry;

import java.util.Objects;

/**
 * The auto-inject timer of a TimeSalesPanel: while active it injects the selected trades again
 * every second, through an InjectTimerTask.
 */
class ColorScheme {

    final TimeSalesPanel owner;
    private InjectTimerTask task;
    private volatile boolean active;

    ColorScheme(TimeSalesPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    void setActive(boolean active) {
        if (!active) {
            stop();
            return;
        }
        this.active = true;
        if (task == null) {
            task = new InjectTimerTask(this);
            TimerRegistry.getInstance().getGroup("TS").attachRepeating(task, 1000L, 1000L);
        }
    }

    void stop() {
        active = false;
        if (task != null) {
            task.cancelSafely();
            task = null;
        }
    }

    void release() {
        stop();
    }

    void advance() {
        if (active) {
            owner.reload();
        }
    }
}
