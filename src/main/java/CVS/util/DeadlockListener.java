/*
 * Callbacks from DeadlockDetector when a stall is reported and when it clears.
 */
package CVS.util;

public interface DeadlockListener {

    void onDeadlock(int tick);

    void onFalseAlarm(int tick);

}
