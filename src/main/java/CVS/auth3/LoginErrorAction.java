/*
 * Outcomes LoginFlowController picks when a login attempt fails.
 */
package CVS.auth3;

enum LoginErrorAction {
    DO_NOTHING,
    FALLBACK_TO_LEGACY,
    FALLBACK_TO_OS_BROWSER,
    CHANGE_CALLBACK_PORT
}
