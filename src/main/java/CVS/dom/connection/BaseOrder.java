package CVS.dom.connection;

import CVS.orderentry2.AccountDescription;
import CVS.r.api.ErrorCode;
import CVS.order.OrderStatus;

/**
 * Base class for a received order result.
 */

public class BaseOrder {
    /**
     * Copy of the corresponding CVSOrder
     */
    private CVSOrder sourceOrder;
    /**
     * Protocol specific error code
     */
    protected ErrorCode session;
    
    /**
     * Session order ID
     */
    protected String sessionId;
    /**
     * Order entry tag
     */
    protected String tag = null;
    /**
     * Label
     */
    protected String label = null;
    /**
     * Order ID used when there is no source order
     */
    private String fallbackOrderId;
    
    /**
     * Constructor of BaseOrder.
     * 
     * @param result Base order result
     */
    public BaseOrder(final CVSOrder result) {
        // With no error code or session ID, hasNoSession returns true for this instance.
        this(result, null, null,  null);
    }

    /**
     * Constructor with an explicit order ID.
     * 
     * @param cqgOrderId order ID
     * @param result Base order result
     */
        public BaseOrder(final String cqgOrderId, final CVSOrder result) {
        // The explicit ID is set after delegation, so it overwrites any ID taken from result.
        // getOrderId still prefers the source order's ID when result is not null.
        this(result, null, null,  null);
        this.fallbackOrderId = cqgOrderId;
        }

        /** Constructor.
         * 
         * @param result Base order result
         * @param rst_ error code
         * @param id session order ID
         */
    public BaseOrder(final CVSOrder result, final ErrorCode rst_, final String id) {
            this(result, rst_, id, null);
    }

    /**
     * Constructor of BaseOrder.
     * 
     * @param result Base order result
     * @param rst_ error code
     * @param id session order ID
     * @param cancelled_cqgOrderId order entry tag
     */
    private BaseOrder(final CVSOrder result, final ErrorCode rst_,
                      final String id, final String cancelled_cqgOrderId) {
        // Stores a new CVSOrder built from result, not result itself. A null result leaves both
        // the source order and the fallback ID null.
        if (result != null) {                    
            this.sourceOrder = new CVSOrder(result);
            this.fallbackOrderId = result.getThisOrderId();
        } 
        this.session = rst_;
        this.sessionId = id;
        // tag comes from the last parameter, which every public constructor passes as null.
        this.tag = cancelled_cqgOrderId;
    }

    /**
     * Gets order entry tag.
     * 
     * @return order entry tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * Gets source base account reference.
     * 
     * @return source base account reference
     */
    public AccountDescription getSourceBase() {
        return this.sourceOrder != null ? this.sourceOrder.getAccountRef() : null;
    }

    /**
     * Gets protocol specific error code.
     * 
     * @return error code
     */
    public ErrorCode getSession() {
        return session;
    }

    /**
     * Gets session ID.
     * 
     * @return session ID
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Gets the source order object.
     * 
     * @return CVSOrder
     */
    public CVSOrder getSourceOrder() {
        return sourceOrder;
    }

    /**
     * Gets order ID.
     * 
     * @return order ID
     */
    public String getOrderId() {
        // The source order's ID wins, and the fallback is used only when there is no source order.
        if (sourceOrder != null) {
            return sourceOrder.getThisOrderId();
        }
        return fallbackOrderId;
    }

    /** 
     * Gets the state of the source order.
     * 
     * @return state of the source order, or null
     */
    public OrderStatus getSourceCategory() {
        return sourceOrder != null ? sourceOrder.getState() : null;
    }
    
    /**
     * Checks if neither error code nor session ID is set.
     * 
     * @return true if neither error code nor session ID is set
     */
    public boolean hasNoSession() {
        // True only when both the error code and the session ID are null.
        return session == null && sessionId == null;
    }
    
    /**
     * Gets label.
     * 
     * @return label
     */
    public String getLabel() {
        return label;
    }

}
