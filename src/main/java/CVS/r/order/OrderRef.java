/*
 * Identifies an order by its Security plus a client order id, and carries venue, comment and
 * reason as extra text. Equality needs the same security and client order id, and two null ids
 * count as equal. hashCode uses the security alone, which stays consistent because equal refs
 * always share an equal security. toLegacyOrder rebuilds the same fields as an AccountDescription.
 */
package CVS.r.order;

import CVS.orderentry2.AccountDescription;
import CVS.util.StringBuilderPool;

/** Describes the fields used to identify an order: its security, client order id, venue, comment and reason.
 * 
 *
 */
public class OrderRef extends OrderBase {

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OrderRef) {
            OrderRef other = (OrderRef) obj;
            // security is never null, since the constructor throws otherwise, so it can be
            // dereferenced directly.
            return security.equals(other.security) && java.util.Objects.equals(clientOrderId, other.clientOrderId);
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append(security.getDescription());
        // Renders as description@title - clientOrderId, dropping the title part or the id part
        // when that value is null.
        if (security.getTitle() != null) {
            sb.append("@");
            sb.append(security.getTitle());
        }
        if (clientOrderId != null) {
            sb.append(" - ");
            sb.append(clientOrderId);
        }
        String retVal = sb.toString();
        StringBuilderPool.recycle(sb);
        return retVal;
    }

    /**
     * The security field encodes the exchange, symbol, currency and expiry. 
     */
    public Security getSecurity() {
        return security;
    }

    public String getClientOrderId() {
        return clientOrderId;
    }

    public String getVenue() {
        return venue;
    }

    public String getComment() {
        return comment;
    }

    public String getReason() {
        return reason;
    }

    public OrderRef(Security security, String clientOrderId,
                    String venue, String comment, String reason) {
        // A null security fails construction with a RuntimeException before any field is set.
        if (security != null) {
            this.security = security;
        } else {
            throw new RuntimeException("Wrong parameter uid='null'");
        }
        this.clientOrderId = clientOrderId;
        this.venue = venue;
        this.comment = comment;
        this.reason = reason;
    }

    @Override
    public int hashCode() {
        return security.hashCode();
    }

    
    /**
     * Creates an AccountDescription for this reference.
     */
    @Deprecated
    public AccountDescription toLegacyOrder() {
        AccountDescription order =
            new AccountDescription(security,
                                          getClientOrderId(),
                                          getVenue(), getComment(), getReason());
        // The new AccountDescription receives this reference's context as its settings.
        order.setSettings(getContext());
        return order;
    }

    @Override
    public MessageView createHandler() { 
        // The Security itself serves as the MessageView handler.
        return getSecurity();
    }
    
    private Security security;
    private String clientOrderId;
    private String venue;
    private String comment;
    private String reason;
}
