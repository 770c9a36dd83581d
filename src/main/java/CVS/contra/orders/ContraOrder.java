/*
 * Represents one contra order as a table row. The constructor takes every order field, builds an
 * OrderKey for the ContraOrderRow base from some of them, and keeps all of them in private fields.
 * The overridden accessors then hand those fields to the base row's getters, often under another
 * name, so code that reads rows through ContraOrderRow sees these values. No method here changes a
 * field after construction, and release only forwards to the base.
 */
package CVS.contra.orders;

import CVS.contract.Contract;
import CVS.dom.connection.OrderKey;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.orderentry2.Timestamp2;
import CVS.r.order.AccountSettings;

class ContraOrder extends ContraOrderRow {
    private String orderId;
    private String orderNumber;
    private String account;
    private String fromAccount;
    private String firmName;
    private String firmCode;
    private String contraTrader;
    private String tag;

    private Contract contract;
    private Timestamp2 orderKey;
    private OrderType orderType;
    private OrderStatus orderStatus;
    private double price;
    private int quantity;
    private Side side;


    /**
     * Builds the base key in a static method because it must exist before the super call. The key
     * starts from a new default AccountSettings and receives the order type as its exchange, the
     * side as buy/sell, the contract, and the quantity as total quantity.
     */
    private static OrderKey createOrderKey(String orderId,
                                          String valueFromQuickCode,
                                          String fromId,
                                          String firmCode,
                                          String firmName,
                                          String tag,
                                          String orderNumber,
                                          String alias,
                                          Contract contract,
                                          Timestamp2 timeStamp,
                                          OrderStatus orderStatus,
                                          OrderType orderType,
                                          double price,
                                          int quantity,
                                          Side side) {
        AccountSettings allAccountDefaults = new AccountSettings();

        OrderKey value = new OrderKey(allAccountDefaults);

        value.setExchange(orderType);
        value.setBuySell(side);
        value.setContract(contract);
        value.setTotalQty(quantity);
        return value;
    }

    public ContraOrder(String orderId,
                       String account,
                       String fromAccount,
                       String firmCode,
                       String firmName,
                       String contraTrader,
                       String orderNumber,
                       String tag,
                       Contract contract,
                       Timestamp2 orderKey,
                       OrderStatus orderStatus,
                       OrderType orderType,
                       double price,
                       int quantity,
                       Side side) {
        // Java requires the super call first, so the key is computed from the constructor
        // arguments before any field below is set.
        super(createOrderKey(orderId, account, fromAccount, firmCode, firmName, contraTrader, orderNumber, tag, contract, orderKey, orderStatus, orderType, price, quantity, side));
        this.orderId = orderId;
        this.orderNumber = orderNumber;
        this.account = account;
        this.fromAccount = fromAccount;
        this.firmCode = firmCode;
        this.firmName = firmName;
        this.contraTrader = contraTrader;
        this.tag = tag;
        this.contract = contract;
        this.orderKey = orderKey;
        this.orderType = orderType;
        this.orderStatus = orderStatus;
        this.price = price;
        this.quantity = quantity;
        this.side = side;
    }

    @Override
    public void release() {
        // Skips the base release when isReleased2 already reports this row as released.
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    /**
     * The accessors map fields onto the base names: the account is returned as the branch and the
     * from-account as the alias.
     */
    @Override
    public String getBranch() {
        return account;
    }

    @Override
    public String getAlias() {
        return fromAccount;
    }

    @Override
    public String getClearingFirmDisplay() {
        return firmName;
    }

    @Override
    public String getClearingFirmId() {
        return firmCode;
    }

    @Override
    public String getEnteredBy() {
        return contraTrader;
    }

    @Override
    public String getCapacity() {
        return tag;
    }

    @Override
    public Contract getInstrument() {
        return contract;
    }

    /**
     * The account getter returns the order id, and the clearing-firm getter below returns the
     * order number.
     */
    @Override
    public String getAccount() {
        return orderId;
    }

    @Override
    public String getClearingFirm() {
        return orderNumber;
    }

    /**
     * The order timestamp is served as the portfolio and the order type as the time in force.
     */
    @Override
    public Timestamp2 getPortfolio() {
        return orderKey;
    }

    @Override
    public OrderType getTimeInForce() {
        return orderType;
    }

    @Override
    public double getLimitPrice() {
        return price;
    }

    /**
     * The quantity is served as the fill quantity, the side as the order type and the status as
     * the order state.
     */
    @Override
    public int getFillQuantity() {
        return quantity;
    }

    @Override
    public Side getOrderType() {
        return side;
    }

    @Override
    public OrderStatus getOrderState() {
        return orderStatus;
    }
}
