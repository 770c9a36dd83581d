package CVS.order;

/**
 * The types of events that the server sends to the client.
 */
public enum ServerEventType
{
    /**
     * Declaration order fixes each constant's ordinal, so inserting a constant anywhere but the
     * end shifts the ordinal of every constant after it.
     */
    ACCOUNT_ADDED,          // an account has been added
    ACCOUNT_REMOVED,        // an account has been removed
    ACCOUNT_LINKED,         // an account has been linked
    ACCOUNT_UNLINKED,       // an account has been unlinked
    SYSTEM_MESSAGE,         // a system message has been sent
    ACCOUNT_MESSAGE,        // an account message has been sent
    ACCOUNT_DATA_UPDATED,   // the account data has been updated
    ACCOUNT_DATA_UPDATED_FOR_ALL, // the account data has been updated for all accounts
    ACCOUNT_BALANCE_UPDATED,// account balance has been updated
    ORDER_ADDED,            // an order has been added
    ORDER_UPDATED,          // an order has been updated
    ORDER_ATTRIBUTE_UPDATED, // a single attribute of an order has changed
    ORDER_REMOVED,          // an order has been removed
    FILL_ADDED,             // a fill has been added
    FILL_UPDATED,           // a fill has been updated
    FILL_REMOVED,           // a fill has been removed
    OPEN_POSITION_ADDED,    // an open position has been added
    OPEN_POSITION_UPDATED,  // an open position has changed
    OPEN_POSITION_REMOVED,  // an open position no longer exists
    ERROR,                  // an error was sent to the client
    CANCEL_ORDER_REJECT,    // a cancel order reject was sent to the client
    PASSWORD_EXPIRED        // password has expired
}
