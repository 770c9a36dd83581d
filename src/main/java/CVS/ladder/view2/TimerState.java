/*
 * Four timer states: idle, started, stopped and canceled.
 */
package CVS.ladder.view2;

enum TimerState {
    IDLE, STARTED, STOPPED, CANCELED;
}
