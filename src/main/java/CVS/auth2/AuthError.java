/*
 * Carries an authentication failure as a message with optional detail text and an optional cause,
 * and renders them as one line for listeners and dialogs.
 */
package CVS.auth2;

public class AuthError {

    private String message;
    private String detail;
    private Throwable cause;

    AuthError(final String message) {
        this.message = message;
        detail = null;
        cause = null;
    }

    AuthError(final String message, final String detail) {
        this.message = message;
        this.detail = detail;
        cause = null;
    }

    AuthError(final String message, final Throwable e) {
        this.message = message;
        detail = null;
        cause = e;
    }

    AuthError(final String message, final Throwable e, final String detail) {
        this.message = message;
        this.detail = detail;
        cause = e;
    }

    public Throwable getCause() {
        return cause;
    }

    /**
     * Detail wins over the cause's message. For example, message "KC auth" with detail "closed"
     * gives "KC auth - closed", even when a cause is also set.
     */
    @Override
    public String toString() {
        if (detail != null) return message + " - " + detail;
        if (cause != null) return message + " - " + cause.getMessage();
        return message;
    }
}
