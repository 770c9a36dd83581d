package CVS.news2;

/**
 * REMOVED asks for close confirmation per listener. WINDOW_OPENED notifies without asking.
 */
public enum CardEvent {
    // Open
    WINDOW_OPENED,
    // closed
    REMOVED;

}
