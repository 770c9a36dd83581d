/*
 * Session choice for a SessionAwareItem: OPENED or CLOSED forces the answer, and DEFAULT uses the
 * monitor's own check.
 */
package CVS.q.k.session;

public enum SessionMode {
    OPENED,
    CLOSED,
    DEFAULT
}
