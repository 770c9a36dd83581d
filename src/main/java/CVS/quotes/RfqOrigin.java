/*
 * Result of RfqApi.checkRfqOrigin, where ANYUSER is also the fallback on errors.
 */
package CVS.quotes;

public enum RfqOrigin {
    ANYUSER,
    CURRENTUSER
}
