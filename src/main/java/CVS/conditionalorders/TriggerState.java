/*
 * Two trigger states, TRIGGERED and IDLE.
 */
package CVS.conditionalorders;

public enum TriggerState {
    TRIGGERED,
    IDLE
}
