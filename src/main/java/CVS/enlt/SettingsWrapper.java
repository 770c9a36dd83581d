package CVS.enlt;

import CVS.contract.Contract;
import CVS.orderentry2.Timestamp2;
import CVS.order.OrderType;
import CVS.order.Side;

/**
 * Lightweight copy of an order that keeps its status, place count and state
 * and refers back to the original order.
 */
class SettingsWrapper extends EnltOrder {
    /**
     * The original order. Do not release this.
     */
    private EnltOrder source;

    /**
     * Copy of the symbol name.
     */
    private String name;

    /**
     * Copy of of the order's account code.
     */
    private String accountCode;

    /**
     * Copy of the destination code
     */
    private String destinationCode;

    /**
     * Copy of the clearing firm's name
     */
    private String clearingFirmName;

    /**
     * Copy of the clearing firm's account
     */
    private String clearingFirmId;

    private String orderId;

    /**
     * Copy of the order's market
     */
    private Contract properties;

    /**
     * Copy of the order's position
     */
    private Timestamp2 column;

    /**
     * Copy of the order's type
     */
    private OrderType sortOrder;

    /**
     * Copy of the order's price
     */
    private double threshold;

    /**
     * Copy of the order's quantity
     */
    private int precision;

    /**
     * Copy of the order's side
     */
    private Side rowFormat;

    /**
     * Copy of the order's state
     */
    private CVS.order.OrderStatus colorFormat;

    /**
	 * Creates a new copy of the specified order.
	 * @param order
	 */
    public SettingsWrapper(EnltOrder order) {
        // The parent gets no order. Every getter below answers from this wrapper's own fields.
        super(null);
        this.source = order;
        // Only order state, status and place count are taken from the order. Strings are empty,
        // references null, price NaN and quantity zero.
        this.name = "";
        this.accountCode = "";
        this.destinationCode = "";
        this.clearingFirmId = "";
        this.clearingFirmName = "";
        this.orderId = "";
        this.properties = null;
        this.column = null;
        this.sortOrder = null;
        this.threshold = Double.NaN;
        this.precision = 0;
        this.rowFormat = null;
        // The order must be non-null, because its state, status and place count are read here.
        this.colorFormat = order.getOrderState();
        this.setStatus(order.getStatus());
        this.setPlaceCount(order.getPlaceCount());
    }

    @Override
    public void release() {
        // A second release does nothing.
        if (this.isReleased2()) {
            return;
        }

        // Only the reference is dropped; the source order itself is not released here.
        this.source = null;
        super.release();
    }

    /**
     * Returns null once this wrapper has been released.
     */
    public EnltOrder getSource() {
        return this.source;
    }

    @Override
    public String getAccountCode() {
        return this.accountCode;
    }

    @Override
    public String getDestinationCode() {
        return this.destinationCode;
    }

    @Override
    public String getClearingFirmName() {
        return this.clearingFirmName;
    }

    @Override
    public String getClearingFirmId() {
        return this.clearingFirmId;
    }

    @Override
    public Contract getMarket() {
        return this.properties;
    }

    @Override
    public String getSymbol() {
        return this.name;
    }

    @Override
    public Timestamp2 getPosition() {
        return this.column;
    }

    @Override
    public OrderType getOrderType() {
        return this.sortOrder;
    }

    @Override
    public double getPrice() {
        // NaN stands for no price in this wrapper.
        return this.threshold;
    }

    @Override
    public int getQuantity() {
        return this.precision;
    }

    @Override
    public Side getSide() {
        return this.rowFormat;
    }

    @Override
    public CVS.order.OrderStatus getOrderState() {
        return this.colorFormat;
    }
}
