package CVS.r.order;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.SelectionMode;

/**
 * <p/>
 * <p/>
 * Represents the definition of an order with its legs and execution details.
 * <p/>
 *
 */
public class OrderDraft extends MultiLegOrder2 {

    /**
     * Legs in the order of insertion.
     */
    private ObjectList legs;
    private OrderOrigin location;
    private long quantity14;
    private int priority2;
    private int count;
    private double limitPrice2;
    private SelectionMode stopDetails;
    private ObjectListView triggerPrice;
    private SelectionMode takeProfitDetails;
    private ObjectListView takeProfitPrice;
    private int slippage;
    private double trailingAmount;

    /**
     * <p/>
     * Sets the default values of this order.
     * <p/>
     */
    private void initialize() {
        // Runs in every constructor after super(...), so the copying constructors overwrite these
        // defaults. It must run before any leg is added, because it creates the leg list. Priority
        // defaults to 0, count to 1, and limit price to NaN, meaning not set.
        this.priority2 = 0;
        this.count = 1;
        this.limitPrice2 = Double.NaN;
        this.legs = new ObjectList(1);
        this.location = OrderOrigin.SERVER;
    }

    public OrderDraft() {
        initialize();
    }

    public OrderDraft(MultiLegOrder order) {

        super(order);

        initialize();

        // Legs are appended as they come, without the duplicate check that addLeg makes.
        for (OrderFeature o : (Iterable<OrderFeature>) order.getAccountList()) {
            this.legs.add(o);
        }

        // Each field takes the source getter listed, in this order, overriding the defaults set by
        // initialize.
        this.location = order.getOrderOrigin();
        this.quantity14 = order.getValidUntil();
        this.priority2 = order.getPriority();
        this.count = order.getMultiplier();

        this.limitPrice2 = order.getNotional();
        this.stopDetails = order.getExecutionStrategy();
        this.triggerPrice = order.getAllocations();
        this.takeProfitDetails = order.getTargetStrategy();
        this.takeProfitPrice = order.getTargetAllocations();
        this.slippage = order.getFillCount();
        this.trailingAmount = order.getTickSize();
    }

    /**
     * <p/>
     * Copy constructor. If the source order is an <code>OrderDraft</code>,
     * its legs and attributes are copied to this order.
     * <p/>
     *
     * @param o
     */
    public OrderDraft(Order o) {

        // A source that is not an OrderDraft contributes only what super copies; everything else
        // keeps the defaults.
        super(o);

        initialize();

        if (o instanceof OrderDraft) {

            OrderDraft that = (OrderDraft) o;

            // The copy gets its own leg list, but the leg objects are shared with the source.
            this.legs.addAll(that.getLegs());

            this.location = that.location;
            this.quantity14 = that.quantity14;
            this.priority2 = that.priority2;
            this.count = that.count;

            this.limitPrice2 = that.limitPrice2;
            // Details and price views are shared references, not copies, so changing one of these
            // objects is seen by both drafts.
            this.stopDetails = that.stopDetails;
            this.triggerPrice = that.triggerPrice;
            this.takeProfitDetails = that.takeProfitDetails;
            this.takeProfitPrice = that.takeProfitPrice;
            this.slippage = that.slippage;
            this.trailingAmount = that.trailingAmount;
        }
    }

    /**
     * <p/>
     * Adds a leg to this order unless it is already present.
     * <p/>
     *
     * @param o Leg to associate with this order.
     */
    public void addLeg(OrderFeature o) {

        // A leg already found by indexOf is not added again, so each leg appears once.
        if (this.legs.indexOf(o) < 0) {
            this.legs.add(o);
        }
    }

    /**
     * <p/>
     * Determines if this order has the specified leg.
     * <p/>
     *
     * @param o Leg to check for presence.
     */
    public boolean hasLeg(OrderFeature o) {
        return this.legs.indexOf(o) >= 0;
    }

    /**
     * <p/>
     * Returns a view of the legs, listed in the order of insertion.
     * <p/>
     *
     * @return Collection of legs.
     */
    public ObjectListView getLegs() {
        // Callers get a view of the list, not the list itself; add legs through addLeg.
        return this.legs.getView();
    }

    /**
     * <p/>
     * Sets the order location.
     * <p/>
     *
     * @param loc
     */
    public void setLocation(OrderOrigin loc) {
        this.location = loc;
    }

    /**
     * <p/>
     * Returns order location attribute. By default, the location is
     * <code>SERVER</code>.
     * <p/>
     *
     * @return Current order location.
     */
    public OrderOrigin getLocation() {
        return location;
    }

    /**
     * <p/>
     * Sets order quantity.
     * <p/>
     *
     * @param qty Order quantity.
     */
    public void setQuantity(long qty) {
        this.quantity14 = qty;
    }

    /**
     * <p/>
     * Returns current order quantity.
     * <p/>
     *
     * @return Current order quantity.
     */
    public long getQuantity() {
        return quantity14;
    }

    /**
     * Sets order priority.
     *
     * @param priority Order Priority.
     */
    public void setPriority(int priority) {
        this.priority2 = priority;
    }

    /**
     * <p/>
     * Answers the current order priority.
     * <p/>
     *
     * @return Order priority, zero by default.
     */
    public int getPriority2() {
        return priority2;
    }

    /**
     * <p/>
     * Sets order multiplier attribute.
     * <p/>
     *
     * @param count Order multiplier.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * <p/>
     * Returns current order multiplier value.
     * <p/>
     *
     * @return Order multiplier, one by default.
     */
    public int getCount() {
        return count;
    }

    /**
     * <p/>
     * Sets up order price to be used as order limit price.
     * <p/>
     *
     * @param p New limit price.
     */
    public void setLimitPrice(double p) {
        this.limitPrice2 = p;
    }

    /**
     * <p/>
     * Returns order limit price.
     * <p/>
     *
     * @return Limit price, or <code>NaN</code> if it is not set.
     */
    public double getLimitPrice() {
        return limitPrice2;
    }

    /**
     * <p/>
     * Sets stop execution details.
     * <p/>
     *
     * @param details Details selection mode.
     */
    public void setStopDetails(SelectionMode details) {
        this.stopDetails = details;
    }

    /**
     * <p/>
     * Returns current stop execution details.
     * <p/>
     *
     * @return Stop execution details.
     */
    public SelectionMode getStopDetails() {
        return stopDetails;
    }

    /**
     * <p/>
     * Sets trigger price.
     * <p/>
     *
     * @param price Price value.
     */
    public void setTriggerPrice(ObjectListView price) {
        this.triggerPrice = price;
    }

    /**
     * <p/>
     * Returns the trigger price.
     * <p/>
     *
     * @return The order trigger price.
     */
    public ObjectListView getTriggerPrice() {
        return triggerPrice;
    }

    /**
     * <p/>
     * Sets profit details.
     * <p/>
     *
     * @param details Details selection mode.
     */
    public void setTakeProfitDetails(SelectionMode details) {
        this.takeProfitDetails = details;
    }

    /**
     * <p/>
     * Returns current profit execution details.
     * <p/>
     *
     * @return Profit execution details.
     */
    public SelectionMode getTakeProfitDetails() {
        return takeProfitDetails;
    }

    /**
     * <p/>
     * Sets profit price.
     * <p/>
     *
     * @param price Price value.
     */
    public void setTakeProfitPrice(ObjectListView price) {
        this.takeProfitPrice = price;
    }

    /**
     * <p/>
     * Returns the profit price.
     * <p/>
     *
     * @return The order profit price.
     */
    public ObjectListView getTakeProfitPrice() {
        return takeProfitPrice;
    }

    /**
     * <p/>
     * Sets up the slippage.
     * <p/>
     *
     * @param f Slippage.
     */
    public void setSlippage(int f) {
        this.slippage = f;
    }

    /**
     * <p/>
     * Returns the slippage.
     * <p/>
     *
     * @return Slippage.
     */
    public int getSlippage() {
        return this.slippage;
    }

    /**
     * <p/>
     * Sets the trailing amount of this order.
     * <p/>
     *
     * @param shift Trailing amount to be placed on this order.
     */
    public void setTrailingAmount(double shift) {
        this.trailingAmount = shift;
    }

    /**
     * <p/>
     * Answers the trailing amount associated with this order.
     * <p/>
     *
     * @return Trailing amount.
     */
    public double getTrailingAmount() {
        return this.trailingAmount;
    }
}
