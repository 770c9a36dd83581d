package CVS.r.order;

import CVS.contract.Contract;
import CVS.order.ExecutionStatus;
import CVS.order.OrderType;
import CVS.order.SettlementType;
import CVS.order.Side;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderTextFormatter;
import CVS.util.StringBuilderPool;

/**
 * <p/>
 * <p/>
 * <p/>
 * Represents an order record with its account, quantities, prices and status.
 * <p/>
 *
 */
public final class OrderRecord {

    /**
     * Name of the order.
     */
    private String name;
    /**
     * Cached by getCompositeId; null until its first call.
     */
    private String compositeId;
    /**
     * Represents an account-description associated with the order
     */
    private Security account;
    private String sessionId;
    /**
     * Represents a symbol of the order
     */
    private String instrumentCode;
    private String note;
    /**
     * Represents a reference associated with this order
     */
    private String reference;
    /**
     * Represents the order side.
     */
    private Side side;
    private int priority;
    private int quantity;
    private int filledQuantity;
    private String pricingMode;
    private Contract priceSource;
    private int version;
    private double price;
    private long expiresAt;
    private ExecutionStatus route;
    private long createdAt;
    private long modifiedAt;
    private String exchangeOrderId;
    private String remark;
    private SettlementType status;
    private String errorMessage;
    private boolean active = false;
    /**
     * Retry count starts at 1, not 0.
     */
    private int retryCount = 1;
    private boolean urgent = false;
    private OrderType extraAttribute = null;
    private char flag = ' ';

    /**
     * Constructs default initialized object. Price is set up to <code>NaN</code>
     * by default, other attributes are set up to default values of primitive
     * types or <code>null</code> values.
     */
    public OrderRecord() {
        // NaN marks the price as not set.
        this.price = Double.NaN;
    }

    /**
     * compositeId is not copied, so the copy builds its own on first use. Account and
     * priceSource are shared references.
     */
    public OrderRecord(OrderRecord that) {

        this.sessionId = that.sessionId;
        this.name = that.name;
        this.account = that.account;
        this.instrumentCode = that.instrumentCode;
        this.note = that.note;
        this.reference = that.reference;

        this.priority = that.priority;
        this.quantity = that.quantity;
        this.filledQuantity = that.filledQuantity;
        this.pricingMode = that.pricingMode;
        this.priceSource = that.priceSource;
        this.version = that.version;
        this.side = that.side;
        this.price = that.price;
        this.expiresAt = that.expiresAt;
        this.route = that.route;
        this.createdAt = that.createdAt;
        this.modifiedAt = that.modifiedAt;
        this.exchangeOrderId = that.exchangeOrderId;
        this.remark = that.remark;
        this.status = that.status;
        this.errorMessage = that.errorMessage;
        this.active = that.active;
        this.retryCount = that.retryCount;
        this.extraAttribute = that.getExtraAttribute();
        this.urgent = that.urgent;
        this.flag = that.flag;
    }

    /**
     * <p/>
     * Answers the name of this order.
     * <p/>
     *
     * @return Name of this order.
     */
    public String getName() {
        return name;
    }

    /**
     * <p/>
     * Answers the session ID of this order plus the account keys. The value is
     * built once and then kept.
     * <p/>
     *
     * @return Composite ID of this order.
     * @throws RuntimeException if the session ID is <code>null</code>.
     */
    public String getCompositeId() {

        // The ID is built once. Later changes to the session ID or account do not alter an already
        // built value.
        if (compositeId == null) {

            if (sessionId == null) {
                // Fails before touching the builder, so no pooled builder is borrowed on this
                // path.
                throw new RuntimeException("ID is null");
            }

            StringBuilder sb = StringBuilderPool.borrow();

            // Account must be set by now. Session "42", description "D1" and title "T" give
            // "42_D1_T_" followed by the encoded account, and an unset title appears as "null".
            sb.append(this.sessionId).append('_');
            sb.append(this.account.getDescription()).append('_');
            sb.append(this.account.getTitle()).append('_');
            sb.append(OeDefaults.BuySellCodec.encodeText(this.account.getAccount()));

            compositeId = sb.toString();

            // The string is taken before recycling, because the pooled builder is reused
            // afterwards.
            StringBuilderPool.recycle(sb);
        }

        return compositeId;
    }

    public void setAccount(Security account) {
        this.account = account;
    }

    /**
     * <p/>
     * Returns account associated with this order.
     * <p/>
     *
     * @return Account associated with this order.
     */
    public Security getAccount() {
        return this.account;
    }

    /**
     * <p/>
     * Sets session-identifier of this order.
     * <p/>
     *
     * @param sessionId
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * <p/>
     * Answers the session-identifier of this order.
     * <p/>
     *
     * @return Session-identifier of this order.
     */
    public String getSessionId() {
        return this.sessionId;
    }

    public void setInstrumentCode(String s) {
        this.instrumentCode = s;
    }

    /**
     * <p/>
     * Answers symbol attribute of this order.
     * <p/>
     *
     * @return Symbol of this order.
     */
    public String getInstrumentCode() {
        return this.instrumentCode;
    }

    /**
     * <p/>
     * Sets order user note.
     * <p/>
     *
     * @param note New order note.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * <p/>
     * Answers the order user note.
     * <p/>
     *
     * @return Order note.
     */
    public String getNote() {
        return this.note;
    }

    /**
     * <p/>
     * Sets order user reference.
     * <p/>
     *
     * @param resp New order reference.
     */
    public void setReference(String resp) {
        this.reference = resp;
    }

    /**
     * <p/>
     * Answers the order user reference.
     * <p/>
     *
     * @return Order reference.
     */
    public String getReference() {
        return this.reference;
    }

    /**
     * <p/>
     * Sets order side.
     * <p/>
     *
     * @param side Order side.
     */
    public void setSide(Side side) {
        this.side = side;
    }

    /**
     * <p/>
     * Answers the order side.
     * <p/>
     *
     * @return Order side.
     */
    public Side getSide() {
        return this.side;
    }

    /**
     * <p/>
     * Sets order quantity.
     * <p/>
     *
     * @param qty Order quantity.
     */
    public void setQuantity(int qty) {
        this.quantity = qty;
    }

    /**
     * <p/>
     * Returns order quantity.
     * <p/>
     *
     * @return Order quantity.
     */
    public int getQuantity() {
        return this.quantity;
    }

    /**
     * <p/>
     * Sets filled quantity of this order.
     * <p/>
     *
     * @param qty Filled quantity.
     */
    public void setFilledQuantity(int qty) {
        this.filledQuantity = qty;
    }

    /**
     * <p/>
     * Returns the filled quantity.
     * <p/>
     *
     * @return Filled quantity.
     */
    public int getFilledQuantity() {
        return this.filledQuantity;
    }

    /**
     * <p/>
     * Sets the pricing mode of this order.
     * <p/>
     *
     * @param resp New pricing mode.
     */
    public void setPricingMode(String resp) {
        this.pricingMode = resp;
    }

    /**
     * <p/>
     * Answers the pricing mode of this order.
     * <p/>
     *
     * @return Current pricing mode.
     */
    public String getPricingMode() {
        return this.pricingMode;
    }

    /**
     * <p/>
     * Sets the price source of this order.
     * <p/>
     *
     * @param resp New price source.
     */
    public void setPriceSource(Contract resp) {
        this.priceSource = resp;
    }

    /**
     * <p/>
     * Answers the price source of this order.
     * <p/>
     *
     * @return Price source, or <code>null</code>.
     */
    public Contract getPriceSource() {
        return this.priceSource;
    }

    /**
     * <p/>
     * Answers the version of this record.
     * <p/>
     *
     * @return Version number of this entry.
     */
    public int getVersion() {
        return version;
    }

    /**
     * <p/>
     * Sets up order price.
     * <p/>
     *
     * @param p New price.
     */
    public void setPrice(double p) {
        this.price = p;
    }

    /**
     * <p/>
     * Returns order price.
     * <p/>
     *
     * @return Order price, <code>NaN</code> by default.
     */
    public double getPrice() {
        return this.price;
    }

    /**
     * <p/>
     * Sets this order's route.
     * <p/>
     *
     * @param r New route.
     */
    public void setRoute(ExecutionStatus r) {
        this.route = r;
    }

    /**
     * <p/>
     * Answers this order's route.
     * <p/>
     *
     * @return Order route.
     */
    public ExecutionStatus getRoute() {
        return this.route;
    }


    /**
     * <p/>
     * Sets creation time attribute of this order.
     * <p/>
     *
     * @param t Creation time.
     */
    public void setCreatedAt(long t) {
        this.createdAt = t;
    }

    /**
     * <p/>
     * Answers order creation time.
     * <p/>
     *
     * @return Creation time.
     */
    public long getCreatedAt() {
        return this.createdAt;
    }

    /**
     * <p/>
     * Sets this order's modification time.
     * <p/>
     *
     * @param t Modification time.
     */
    public void setModifiedAt(long t) {
        this.modifiedAt = t;
    }

    /**
     * <p/>
     * Answers the time when the entry was modified for the last time.
     * <p/>
     *
     * @return Modification time.
     */
    public long getModifiedAt() {
        return this.modifiedAt;
    }

    /**
     * <p/>
     * Sets exchange order ident.
     * <p/>
     *
     * @param i New value of exchange order ident.
     */
    public void setExchangeOrderId(String i) {
        this.exchangeOrderId = i;
    }

    /**
     * <p/>
     * Answers exchange order ident.
     * <p/>
     *
     * @return Exchange order identifier.
     */
    public String getExchangeOrderId() {
        return this.exchangeOrderId;
    }

    /**
     * <p/>
     * Sets a remark about this order.
     * <p/>
     *
     * @param mark New remark about this order.
     */
    public void setRemark(String mark) {
        this.remark = mark;
    }

    /**
     * <p/>
     * Answers the remark about this order.
     * <p/>
     *
     * @return Remark, or <code>null</code>.
     */
    public String getRemark() {
        return this.remark;
    }

    /**
     * <p/>
     * Sets order status.
     * <p/>
     *
     * @param status New status of this order.
     */
    public void setStatus(SettlementType status) {
        this.status = status;
    }

    /**
     * <p/>
     * Answers the order status.
     * <p/>
     *
     * @return Current status.
     */
    public SettlementType getStatus() {
        return this.status;
    }

    /**
     * <p/>
     * Answers the error message of this order.
     * <p/>
     *
     * @return Error message, or <code>null</code>.
     */
    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * <p/>
     * Answers true if this order is currently active.
     * <p/>
     *
     * @return True if this order is currently in an active state.
     */
    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean val) {
        this.active = val;
    }

    /**
     * <p/>
     * Answers the retry count, one by default.
     * <p/>
     *
     * @return Retry count.
     */
    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * <p/>
     * Sets retry count.
     * <p/>
     *
     * @param count New retry count.
     */
    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    /**
     * <p/>
     * Sets the urgent attribute.
     * <p/>
     *
     * @param flag True if this order is urgent.
     */
    public void setUrgent(Boolean flag) {
        // Takes a boxed Boolean that is unboxed here, so null throws NullPointerException.
        this.urgent = flag;
    }

    /**
     * <p/>
     * Answers the urgent attribute.
     * <p/>
     *
     * @return Urgent status of this order.
     * @see #setUrgent
     */
    public boolean isUrgent() {
        return this.urgent;
    }

    /**
     * Answers the extra attribute if such instance is available, or
     * <code>null</code> value.
     *
     * @return <code>null</code>, or the extra attribute.
     */
    public OrderType getExtraAttribute() {
        return extraAttribute;
    }

    /**
     * <p/>
     * Sets extra attribute of this order
     * <p/>
     *
     * @param extraAttribute <code>null</code>, or the extra attribute.
     */
    public void setExtraAttribute(OrderType extraAttribute) {
        this.extraAttribute = extraAttribute;
    }

    public char getFlag() {
        return flag;
    }

    public void setFlag(char flag) {
        this.flag = flag;
    }

    /**
     * <p/>
     * String representation of this order uses builtin formatting service.
     * <p/>
     *
     * @return Formatted order descriptor.
     */
    public String toString() {
        return OrderTextFormatter.describeAny(this);
    }
}
