package CVS.fix.orderentry;

/**
 * Kinds of margin queries.
 */
public enum MarginQueryType {
    /**
     * Accepted by supportsMarginCheck only for PTS, QOR, QST_FIX sessions.
     */
    CHECK_TICKET_MARGING,

    INITIAL_MARGINS;
}
