package app.orders.cancel;

/**
 * The kinds of order actions of this package; an action describes itself as an XML node named
 * after its kind.
 */
public enum Element2
{
    CancelOrder
}
