/*
 * Identifiers for the actionID argument of dispatcher action events.
 */
package CVS.events;

public enum EventType {
    // action types
    LOADING_ACCOUNTS,
    LOADING_DATA,
    POSITIONS_UPDATED,
    PROGRESS_FOR_REQUEST,
    RELOAD_CACHED_ACCOUNTS
}
