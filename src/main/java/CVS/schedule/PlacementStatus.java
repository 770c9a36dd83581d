/*
 * Where a time sits relative to the primary session, as chosen by placementOf.
 */
package CVS.schedule;

public enum PlacementStatus {
    BEFORE_OPEN,
    AFTER_CLOSE,
    CURRENT_SESSION,
    PREVIOUS_SESSION,
}
