/*
 * Shape of the primary session's hours, classified by sessionType from open and close.
 */
package CVS.schedule;

public enum SessionType {
    PM_TO_NEXT_DAY,
    AM_TO_NEXT_DAY,
    SAME_DAY,
}
