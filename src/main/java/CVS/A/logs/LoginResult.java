/*
 * Outcome of one login: whether to retry, and whether authentication succeeded.
 */
package CVS.A.logs;

class LoginResult
{
    boolean needsRetry = false;
    boolean authenticated = false;
}
