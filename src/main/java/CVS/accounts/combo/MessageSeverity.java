/*
 * Severity levels for messages; each selects a message window icon.
 */
package CVS.accounts.combo;

public enum MessageSeverity {
    ERROR,

    TIMEOUT,

    WARNING,

    INFO
}
