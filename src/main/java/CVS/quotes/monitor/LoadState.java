/*
 * Declares three load states in ordinal order: LOADING, UNKNOWN and REGISTERED.
 */
package CVS.quotes.monitor;

public enum LoadState {
   LOADING,
   UNKNOWN,
   REGISTERED;
}
