/*
 * Outcome categories for a login attempt that LoginResult assigns from server codes and XML
 * message ids.
 */
package CVS.quotes;

public enum LoginStatus
{
    CONNECTION_REFUSED,
    INVALID_CREDENTIALS,
    VERIFICATION_CODE_MISSING,
    EMAIL_VALIDATION_PENDING,
    CODE_VALIDATION_PENDING,
    TOO_MANY_ATTEMPTS,
    EXPECTED_USER_NOTIFICATION,
    ACKNOWLEDGEMENT,
    UNSPECIFIED
}
