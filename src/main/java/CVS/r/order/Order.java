/*
 * Holds one order's identifiers, contract, prices, quantities, times, status and text fields in
 * private fields. A second set of methods exposes the same fields under the contingency engine's
 * names. Several accessors touch a field with a different name, so go by the body: getExchange
 * reads symbol, getFullKey reads externalId and setOrderType writes side. getSide, getContract,
 * getOrderQty and getCumQty call overridable accessors, so on MultiLegOrder2 they reach the
 * current leg.
 */
package CVS.r.order;

import CVS.contract.Contract;
import CVS.order.ExecutionMode;
import CVS.order.OpenClose;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderTextFormatter;
import CVS.util.StringBuilderPool;

public class Order {

    private String id;
    private String externalId;
    /**
     * Cache for buildFullKey; the copy constructor leaves it out, so each copy builds its own.
     */
    private String fullKey;
    /**
     * contract is a Security, reached through getSecurity, while commodity is a Contract, reached
     * through getCommodity and getContract.
     */
    private Security contract;
    private String symbol;
    private String exchange;
    private String account;
    private String route;
    /**
     * Only the copy constructor assigns flags in this class, so it stays 0 unless copied from
     * another order.
     */
    private int flags;
    private String reference;
    private long createdAt;
    private long updatedAt;
    private long filledAt;

    private OrderStatus status;
    private OrderType side;
    private TimeInForce orderType;

    private double limitPrice;
    private double stopPrice;
    /**
     * Order(MultiLegOrder) fills quantity and openQuantity from the source's creation and
     * last-update times.
     */
    private long quantity;
    private long openQuantity;
    private String message;
    private Contract commodity;
    private int legIndex;
    private OpenClose priceType;
    private Side currency;
    private int totalSize;

    private int filledSize;
    private String comment;
    private String note;
    private String tag;

    private ExecutionMode listener;
    private boolean active = false;
    private boolean hidden = false;

    private int priority;

    private String cancelReplaceNewId;
    private String cancelReplaceOldId;
    private String enteredBy;
    private long expirationDate;
    private long cancelDate;
    private String specialInstructions;
    private String secondaryTag;
    private String label;
    private String listId;
    // Nothing in this build sets it.
    private String execId;
    // Nothing in this build sets it.
    private int securityId;
    // Nothing in this build sets it.
    private int stepQuantity;
    // Nothing in this build sets it (ContingencyOrderState only copies it between orders).
    private int routeCount;

    public Order() {
        // Leg index and total size start at -1 and prices at NaN rather than 0, so a fresh order's
        // getOpenSize is -1 - 0 = -1. Test prices with Double.isNaN, since any comparison with NaN
        // is false.
        legIndex = -1;
        totalSize = -1;
        filledSize = 0;
        limitPrice = Double.NaN;
        stopPrice = Double.NaN;
    }

    /**
     * Only the source's current leg is taken. createdAt and updatedAt are set to now and status to
     * PENDING_NEW whatever the source holds, and filledSize starts at 0.
     */
    public Order(MultiLegOrder other) {
        this();
        // Fields are assigned directly rather than through setters, so MultiLegOrder2 can run this
        // constructor before its leg arrays exist.
        this.message = other.getCurrentLegName();
        this.commodity = other.getCurrentLegSecurity();
        this.legIndex = other.getCurrentLeg();
        this.priceType = other.getCurrentLegPrice();
        this.currency = other.getCurrentLegInstrument();
        this.totalSize = other.getCurrentLegQuantity();
        this.filledSize = 0;
        // id takes the source's account, externalId its owner, contract its pricing and tag its
        // exchange.
        this.id = other.getAccount();
        this.externalId = other.getOwner();
        this.contract = other.getPricing();
        this.createdAt = System.currentTimeMillis();
        // updatedAt equals createdAt until setUpdatedAt is called.
        this.updatedAt = this.createdAt;
        this.expirationDate = other.getExpireTime();
        this.side = other.getRouting();
        this.orderType = other.getTimeInForce();
        this.limitPrice = other.getPrice();
        this.stopPrice = other.getStopPrice();
        this.quantity = other.getCreationTime();
        this.openQuantity = other.getLastUpdateTime();
        this.tag = other.getExchange();
        this.listener = other.getExecutionMode();
        this.status = OrderStatus.PENDING_NEW;
        // priority takes the source's sequence, which getSequence returns again.
        this.priority = other.getSequence();
    }

    public Order(Order other) {
        this();
        // Copies every field except fullKey. Object fields such as contract and commodity are
        // shared with the source, not duplicated.
        this.symbol = other.symbol;
        this.id = other.id;
        this.externalId = other.externalId;
        this.contract = other.contract;
        this.account = other.account;
        this.exchange = other.exchange;
        this.route = other.route;
        this.flags = other.flags;
        this.createdAt = other.createdAt;
        this.updatedAt = other.updatedAt;
        this.filledAt = other.filledAt;
        this.status = other.status;
        this.side = other.side;
        this.orderType = other.orderType;
        this.limitPrice = other.limitPrice;
        this.stopPrice = other.stopPrice;
        this.quantity = other.quantity;
        this.openQuantity = other.openQuantity;
        this.message = other.message;
        this.commodity = other.commodity;
        this.legIndex = other.legIndex;
        this.priceType = other.priceType;
        this.currency = other.currency;
        this.totalSize = other.totalSize;
        this.filledSize = other.filledSize;
        this.comment = other.comment;
        this.note = other.note;
        this.tag = other.tag;
        this.listener = other.listener;
        this.reference = other.reference;
        this.priority = other.priority;
        this.active = other.active;
        this.hidden = other.hidden;
        this.cancelReplaceNewId = other.cancelReplaceNewId;
        this.cancelReplaceOldId = other.cancelReplaceOldId;
        this.enteredBy = other.enteredBy;
        this.expirationDate = other.expirationDate;
        this.cancelDate = other.cancelDate;
        this.specialInstructions = other.specialInstructions;
        this.secondaryTag = other.secondaryTag;
        this.label = other.label;
        this.listId = other.listId;
        this.execId = other.execId;
        this.securityId = other.securityId;
        this.stepQuantity = other.stepQuantity;
        this.routeCount = other.routeCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getFullKey() {
        // Returns externalId, the same value as getExternalId, not the key that buildFullKey
        // builds.
        return externalId;
    }

    public String buildFullKey() {
        // Built once and cached, so later changes to symbol or contract leave the key as it was. A
        // null symbol returns null without caching, and a null contract throws
        // NullPointerException. The key joins symbol, the contract's description, its title and
        // its encoded account with underscores.
        if (fullKey == null) {
            if (symbol == null) {
                return null;
            }
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append(this.symbol);
            builder.append('_');
            builder.append(this.contract.getDescription());
            builder.append('_');
            builder.append(this.contract.getTitle());
            builder.append('_');
            builder.append(OeDefaults.BuySellCodec.encode(this.contract.getAccount()));
            fullKey = builder.toString();
            // The builder goes back to the pool only after toString has taken its contents.
            StringBuilderPool.recycle(builder);
        }
        return fullKey;
    }

    public void setSymbol(String name) {
        this.symbol = name;
    }

    public String getExchange() {
        // Returns symbol, the field setSymbol writes; the value from setExchange is read by
        // getExchangeCode.
        return symbol;
    }

    // Copies the current symbol; the argument is not used.
    public void setCommentFromSymbol(String text) {
        this.comment = this.symbol;
    }

    public String getComment() {
        return comment;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getExchangeCode() {
        return exchange;
    }

    public void setAccount(String accountName) {
        this.account = accountName;
    }

    public String getAccount() {
        return account;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRoute() {
        return route;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    public void setCreatedAt(long id) {
        this.createdAt = id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setUpdatedAt(long time) {
        this.updatedAt = time;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setFilledAt(long time) {
        this.filledAt = time;
    }

    public long getFilledAt() {
        return filledAt;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setOrderType(OrderType type) {
        this.side = type;
    }

    public OrderType getOrderType() {
        return side;
    }

    public void setLimitPrice(double limitPrice) {
        this.limitPrice = limitPrice;
    }

    public double getLimitPrice() {
        return limitPrice;
    }

    public void setStopPrice(double stopPrice) {
        this.stopPrice = stopPrice;
    }

    public double getStopPrice() {
        return stopPrice;
    }

    public void setNote(String text) {
        this.note = text;
    }

    public String getNote() {
        return note;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setListener(ExecutionMode l) {
        this.listener = l;
    }

    public void setActive(boolean active) {
        this.active=active;
    }

    public boolean isActive() {
        return active;
    }

    public void setHidden(boolean hidden) {
        this.hidden=hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setCommodity(Contract security) {
        this.commodity = security;
    }

    public Contract getCommodity() {
        return commodity;
    }

    public void setLegIndex(int i) {
        this.legIndex = i;
    }

    public int getLegIndex() {
        return legIndex;
    }

    public void setPriceType(OpenClose side) {
        this.priceType = side;
    }

    public OpenClose getPriceType() {
        return priceType;
    }

    public void setCurrency(Side contract) {
        this.currency = contract;
    }

    public Side getCurrency() {
        return currency;
    }

    public void setTotalSize(int size) {
        this.totalSize = size;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setFilledSize(int size) {
        this.filledSize = size;
    }

    public int getFilledSize() {
        return filledSize;
    }

    public int getOpenSize() {
        // Reads the fields directly: 100 total with 30 filled gives 70.
        return this.totalSize - this.filledSize;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return OrderTextFormatter.describeOrder(this);
    }

    //
    // The same values under the names the contingency engine uses.
    //

    public String getClientId() {
        // Alias of getId; setClientId and setId write the same field.
        return id;
    }

    public Security getSecurity() {
        return contract;
    }

    public void setSecurity(Security security) {
        this.contract = security;
    }

    public TimeInForce getTimeInForce() {
        // Reads orderType, the field that holds the time in force; getOrderType reads the separate
        // side field.
        return orderType;
    }

    public void setTimeInForce(TimeInForce timeInForce) {
        this.orderType = timeInForce;
    }

    public int getFilledQuantity() {
        // Reads filledSize directly, whereas getCumQty goes through the overridable getFilledSize,
        // so on MultiLegOrder2 only getCumQty gives the current leg's fill.
        return filledSize;
    }

    public int getSequence() {
        return priority;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getAccountId() {
        return account;
    }

    /**
     * The side and contract of the current leg: getCurrency and getCommodity, which MultiLegOrder2
     * routes to its current leg.
     */
    public Side getSide() {
        return getCurrency();
    }

    public void setSide(Side side) {
        // Goes through setCurrency, so on MultiLegOrder2 the side lands in the current leg's slot.
        setCurrency(side);
    }

    public Contract getContract() {
        return getCommodity();
    }

    public void setContract(Contract contract) {
        // Goes through setCommodity, with the same current-leg routing on MultiLegOrder2.
        setCommodity(contract);
    }

    public double getPrice() {
        // Price and limit price are one field, so setPrice also changes getLimitPrice.
        return limitPrice;
    }

    public void setPrice(double price) {
        this.limitPrice = price;
    }

    public OrderStatus getOrderStatus() {
        return status;
    }

    public int getOrderQty() {
        // Goes through getTotalSize, so MultiLegOrder2 answers with its current leg's size.
        return getTotalSize();
    }

    public int getCumQty() {
        return getFilledSize();
    }

    public OpenClose getOpenClose() {
        // Goes through getPriceType, so MultiLegOrder2 answers with its current leg's OpenClose.
        return getPriceType();
    }

    public long getCreationTime() {
        // Returns quantity, which Order(MultiLegOrder) fills from the source's creation time.
        return quantity;
    }

    public void setClientId(String id) {
        this.id = id;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setAccountId(String accountId) {
        // Writes account, the same field as setAccount.
        this.account = accountId;
    }

    public void setComment(String comment) {
        // Stores the text given, unlike setCommentFromSymbol, which copies symbol.
        this.comment = comment;
    }

    public void setFilledQuantity(int quantity) {
        // Goes through the overridable setFilledSize, so on MultiLegOrder2 the value lands in the
        // current leg's slot.
        setFilledSize(quantity);
    }

    public void setSequence(int sequence) {
        this.priority = sequence;
    }

    /** The trade type (pit, electronic...) of the order's contract. */
    public TradeType getTradeType() {
        // getContract leads to getCommodity, so a MultiLegOrder2 resolves the current leg's
        // contract.
        return OrderEntryUtilities.resolveSessionType(getContract());
    }

    public int getFlags() {
        return flags;
    }

    /** Id of the order that replaced this one in a cancel/replace. */
    public String getCancelReplaceNewId() {
        return cancelReplaceNewId;
    }

    public void setCancelReplaceNewId(String id) {
        this.cancelReplaceNewId = id;
    }

    /** Id of the order this one replaced in a cancel/replace. */
    public String getCancelReplaceOldId() {
        return cancelReplaceOldId;
    }

    public void setCancelReplaceOldId(String id) {
        this.cancelReplaceOldId = id;
    }

    public String getEnteredBy() {
        return enteredBy;
    }

    public void setEnteredBy(String enteredBy) {
        this.enteredBy = enteredBy;
    }

    /** Expiry of a GTD order, in milliseconds; 0 when none. */
    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long time) {
        this.expirationDate = time;
    }

    /** When the order was cancelled, in milliseconds; 0 or less when it was not. */
    public long getCancelDate() {
        return cancelDate;
    }

    public void setCancelDate(long time) {
        this.cancelDate = time;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String text) {
        this.specialInstructions = text;
    }

    public String getSecondaryTag() {
        return secondaryTag;
    }

    public void setSecondaryTag(String tag) {
        this.secondaryTag = tag;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** FIX ListID of the list the order belongs to; null when none. */
    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getExecId() {
        return execId;
    }

    /** FIX SecurityID of the order's contract; 0 or less when not known. */
    public int getSecurityId() {
        return securityId;
    }

    public int getStepQuantity() {
        return stepQuantity;
    }

    public int getRouteCount() {
        return routeCount;
    }

    public void setRouteCount(int count) {
        this.routeCount = count;
    }
}
