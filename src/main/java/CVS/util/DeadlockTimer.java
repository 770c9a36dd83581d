package CVS.util;

import java.util.Objects;

/**
 * Ticks the deadlock detector every period: each tick first lets the detector see whether the
 * check posted at the previous tick has run, then posts a new check.
 */
class DeadlockTimer extends ScheduledTask {

    final DeadlockDetector detector;
    private long lastTick;

    DeadlockTimer(DeadlockDetector detector, long periodMillis) {
        super();
        this.detector = Objects.requireNonNull(detector);
        this.lastTick = System.currentTimeMillis();
        TimerRegistry.getInstance().getGroup("Deadlock Detector").scheduleRepeating(this, periodMillis, periodMillis);
    }

    @Override
    public void execute() {
        long now = System.currentTimeMillis();
        // The time the check posted at the previous tick has been waiting.
        detector.onTick(now - lastTick);
        lastTick = now;
        detector.schedule();
    }
}
