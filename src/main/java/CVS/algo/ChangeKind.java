/*
 * Marks whether a membership update added or removed an indicator.
 */
package CVS.algo;

public enum ChangeKind {
    ADDED,
    REMOVED
}
