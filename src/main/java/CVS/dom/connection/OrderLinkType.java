package CVS.dom.connection;

/**
 * Kinds of links and tags attached to an order.
 */    
public enum OrderLinkType {
    CLIENT_ORDER,
    THIS_ORDER,
    UNPLACED,
    REPLACING_ORDER,
    CANCELLED_ORDER,
    CONTROL_BROKER_GROUP,
    ORDER_GROUP,
    CONTINGENCY_GROUP,
    ACCOUNT_GROUP,
    CONTINGENCY,
    TAKEN_BY_USER,
    CROSSED_WITH,
    ENTERED_BY,
    CANCELED_BY,
    NEW_CANCELLED_ORDER,
    /**
     * SECONDARY_OID, CHAIN_ID and CARE_ID are read as tags when a FilledOrder is built from a
     * CVSOrder.
     */
    SECONDARY_OID,
    CHAIN_ID,
    CARE_ID
    
}
