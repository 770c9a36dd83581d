package CVS.contingency2;

/**
 * Decides what placeOrder does when an operation with the same contingency, context and account is
 * already queued.
 */
public enum InsertMode
{
    APPEND,  // Appends the order and doesn't remove any preexisting ones.

    REPLACE  // If an order exists, it will replace it, otherwise it will be appended instead.
}
