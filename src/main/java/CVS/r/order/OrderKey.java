/*
 * Identifies an order by its account Security and an order id. Both parts are required to be
 * non-null, and equality needs both to match. Hashing uses the id alone, so keys that are equal
 * still hash alike.
 */
package CVS.r.order;

import CVS.order.text.OeDefaults;
import CVS.util.StringBuilderPool;

/* Used to identify an order, based on it's Security (account) as well as the order id.  */
public final class OrderKey {
    @Override
    public int hashCode() {
        return orderId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OrderKey) {
            OrderKey otherKey = (OrderKey) obj;
            // A non-OrderKey falls through to Object identity equality, which is always false for
            // a different object.
            return (this.orderId.equals(otherKey.orderId) && this.account.equals(otherKey.account));
        } else
            return super.equals(obj);
    }

    /** Construct the OrderKey from an Order.  
     * 
     * @param order
     */
    public OrderKey(Order order) {
        // Takes the account from getSecurity and the id from getExchange of the given order.
        this(order.getSecurity(), order.getExchange());
    }

    public OrderKey(Security account, String id) {
        // Rejecting nulls here lets equals, hashCode and toString dereference both fields without
        // checks.
        if (account == null) throw new RuntimeException("account is null");
        if (id == null) throw new RuntimeException("orderId is null");
        this.account = account;
        orderId = id;
    }

    public Security getAccount() {
        return account;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append('[');
        // The account's feed source is formatted through the plain renderer, followed by the
        // account's title and description and then the id.
        sb.append(OeDefaults.plainRenderer.formatOrderCancel(account.getAccount()));
        sb.append(", ");
        sb.append(account.getTitle());
        sb.append(", ");
        sb.append(account.getDescription());
        sb.append(", ");
        sb.append(orderId);
        sb.append(']');
        String retVal = sb.toString();
        StringBuilderPool.recycle(sb);
        return retVal;
    }

    private Security account;
    private String orderId;
}
