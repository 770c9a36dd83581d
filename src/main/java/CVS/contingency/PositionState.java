/*
 * States by which exit quantities are counted: placed, unplaced active, unplaced inactive.
 */
package CVS.contingency;

public enum PositionState {
    PLACED,
    UNPLACED_ACTIVE,
    UNPLACED_INACTIVE
}
