/*
 * Holds the settings of an order that is spread over time, turns them into a schedule of child
 * quantities, and builds market child orders from that schedule. recalculate does the central
 * work. It reads the total quantity and either the order count or the chunk size, and fills in the
 * other one through the shared TwapQuantitySplitter. It then derives whichever two of stop time,
 * delay and duration were not chosen. createOrder and getSliceSchedule read the split kept from
 * the last recalculate, so that call must follow any change of quantity, count, chunk or contract.
 * setField and the plain setters only store values, while copyFrom recalculates by itself.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.contingency.SplitStatistics;
import CVS.contingency.TimeSelectionType;
import CVS.contingency.TwapQuantitySplitter;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.order.TimeInForce;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

public class TimeWeightedOrder extends AccountOrder {
    private int totalQuantity;
    private long startTimestamp;
    private long stopTimestamp;
    private long duration;
    private long delayTime;
    /**
     * Decides which of stop time, delay or duration recalculate treats as given; the other two are
     * derived from it.
     */
    private TimeSelectionType timeSelectionType = TimeSelectionType.STOP_TIME;
    /**
     * True makes the order count the input and derives the chunk size; false makes the chunk size
     * the input and derives the count.
     */
    private boolean noOfOrdersSelected = true;
    private int noOfOrders;
    private int chunkQuantity;
    /**
     * Keeps the result of the last split. It belongs to this instance and is not copied by
     * copyFrom, which is why copyFrom recalculates.
     */
    private final TwapQuantitySplitter slicer = new TwapQuantitySplitter();

    public TimeWeightedOrder() {
        super(OrderType.TIME_WEIGHTED_AVERAGE_PRICE);
    }

    /**
     * Updates the dependent fields in place from totalQuantity, the contract and either noOfOrders
     * or chunkQuantity. Out-of-range inputs are clamped rather than rejected.
     */
    public void recalculate() {
        Contract contract = getContract();
        // Rate contracts are split in integer units of their quantity decimals.
        boolean useWholesaleRules = ContractFactory.getInstance().isRate(contract);
        if (this.noOfOrdersSelected) {
            // A count of zero or less becomes one, so the split always asks for at least one
            // slice.
            if (this.noOfOrders <= 0) {
                this.noOfOrders = 1;
            }
            if (useWholesaleRules) {
                // maxSplits is the number of smallest quantity units in the total. For example, a
                // scaled-down total of 2.5 with one quantity decimal gives 2.5 / 0.1 = 25, so
                // there can be at most 25 child orders.
                int maxSplits = (int) Math.round(OrderEntryUtilities.scaleDownQuantity(contract, this.totalQuantity) / (1.0 / Math.pow(10.0, OrderEntryUtilities.getQuantityDecimals(contract))));
                if (this.noOfOrders > maxSplits) {
                    this.noOfOrders = maxSplits;
                }
            } else if (this.noOfOrders > this.totalQuantity) {
                // Each child needs at least one unit, so the count cannot exceed the total. A
                // total of 0 drives the count to 0, and the zero check after the branches then
                // resets it to 1.
                this.noOfOrders = this.totalQuantity;
            }
            if (useWholesaleRules) {
                double quantity = OrderEntryUtilities.scaleDownQuantity(contract, this.totalQuantity);
                double powDecimals = Math.pow(10.0, OrderEntryUtilities.getQuantityDecimals(contract));
                // The split runs on whole units. With the 25-unit example and 4 orders, the
                // splitter divides 25 into 4 integer slices.
                this.slicer.splitByOrderNumber((int) Math.round(quantity * powDecimals), this.noOfOrders);
                // chunkQuantity reports the first slice. The slice is converted back from units by
                // dividing by 10^decimals and then scaled up to the contract's stored quantity.
                this.chunkQuantity = OrderEntryUtilities.scaleUpQuantity(contract, this.slicer.getSplitResult().first() / powDecimals);
            } else {
                this.slicer.splitByOrderNumber(this.totalQuantity, this.noOfOrders);
                // In count mode chunkQuantity only echoes the first slice of the split.
                this.chunkQuantity = this.slicer.getSplitResult().first();
            }
        } else {
            int defaultChunk = 1;
            if (useWholesaleRules) {
                // For rate contracts the default chunk is the quantity factor divided by
                // 10^decimals, and the int cast truncates the result.
                defaultChunk = (int) (OrderEntryUtilities.getQuantityFactor(contract) / Math.pow(10.0, OrderEntryUtilities.getQuantityDecimals(contract)));
            }
            if (this.chunkQuantity <= 0) {
                this.chunkQuantity = defaultChunk;
            }
            // A chunk larger than the total is cut down to the total, which yields a single child
            // order.
            if (this.chunkQuantity > this.totalQuantity) {
                this.chunkQuantity = this.totalQuantity;
            }
            if (useWholesaleRules) {
                double totalValue = OrderEntryUtilities.scaleDownQuantity(contract, this.totalQuantity);
                double chunkValue = OrderEntryUtilities.scaleDownQuantity(contract, this.chunkQuantity);
                int decimals = OrderEntryUtilities.getQuantityDecimals(contract);
                // Total and chunk are converted to integer units the same way as in count mode.
                // Math.round absorbs floating error left by the scale-down.
                int totalScaled = (int) Math.round(totalValue * Math.pow(10.0, decimals));
                int chunkScaled = (int) Math.round(chunkValue * Math.pow(10.0, decimals));
                this.slicer.splitByChunkSize(totalScaled, chunkScaled);
            } else {
                this.slicer.splitByChunkSize(this.totalQuantity, this.chunkQuantity);
            }
            // In chunk mode the count is simply the number of slices the splitter produced.
            this.noOfOrders = this.slicer.getSplitResult().size();
        }
        // Guards the divisions below against a zero count, which can arise when the split produced
        // no slices or when a zero total clamped the count.
        if (this.noOfOrders == 0) {
            this.noOfOrders = 1;
        }
        // Derive the remaining time values from the selected one.
        if (this.timeSelectionType == TimeSelectionType.STOP_TIME) {
            // Stop-time mode: with start 0, stop 60000 and 4 orders, duration is 60000 and the
            // delay is 15000. The long division drops any remainder.
            this.duration = this.stopTimestamp - this.startTimestamp;
            this.delayTime = this.duration / this.noOfOrders;
        }
        else if (this.timeSelectionType == TimeSelectionType.DELAY_TIME) {
            // Delay mode moves the stop time so that noOfOrders delays fit. For example, a delay
            // of 15000 times 4 orders gives a duration of 60000.
            this.duration = this.delayTime * this.noOfOrders;
            this.stopTimestamp = this.startTimestamp + this.duration;
        }
        if (this.timeSelectionType == TimeSelectionType.DURATION_TIME) {
            // Duration mode keeps start and duration and derives both the stop time and the delay.
            // Any other selection value, including null, leaves all three time fields as they are.
            this.stopTimestamp = this.startTimestamp + this.duration;
            this.delayTime = this.duration / this.noOfOrders;
        }
    }

    public void setTimeSelectionType(TimeSelectionType timeSelectionType) {
        this.timeSelectionType = timeSelectionType;
    }

    public TimeSelectionType getTimeSelectionType() {
        return this.timeSelectionType;
    }

    public void setNoOfOrdersSelected(boolean noOfOrdersSelected) {
        this.noOfOrdersSelected = noOfOrdersSelected;
    }

    public boolean isNoOfOrdersSelected() {
        return this.noOfOrdersSelected;
    }

    /**
     * Builds the child order for one slice of the last split: a day market order on the current
     * contract, with the side taken from getBuySell and the account cast to Security. recalculate
     * must run first, because the index is read straight from the split result.
     */
    public MultiLegOrder createOrder(int index) {
        MultiLegOrder order = new MultiLegOrder();
        order.setTimeInForce(TimeInForce.DAY);
        order.setCurrentLegInstrument(getBuySell());
        order.setPricing((Security) getAccount());
        int quantity = this.slicer.getSplitResult().get(index);
        Contract contract = getContract();
        if (ContractFactory.getInstance().isRate(contract)) {
            // Rate slices are held in integer units, so they are converted back here. A 5-unit
            // slice with one decimal becomes 0.5, and scaleUpQuantity then turns that into the
            // stored quantity.
            quantity = OrderEntryUtilities.scaleUpQuantity(contract, quantity / Math.pow(10.0, OrderEntryUtilities.getQuantityDecimals(contract)));
        }
        order.setCurrentLegQuantity(quantity);
        order.setCurrentLegSecurity(contract);
        order.setOrderType(CVS.order.OrderType.MKT);
        return order;
    }

    /**
     * Exposes the splitter's statistics for the most recent split; they only reflect input changes
     * after recalculate has run.
     */
    public SplitStatistics getSliceSchedule() {
        return this.slicer.getQuantities();
    }

    public int getNoOfOrders() {
        return this.noOfOrders;
    }

    public void setNoOfOrders(int noOfOrders) {
        this.noOfOrders = noOfOrders;
    }

    public int getChunkQuantity() {
        return this.chunkQuantity;
    }

    public void setChunkQuantity(int chunkQuantity) {
        this.chunkQuantity = chunkQuantity;
    }

    @Override
    public int getTotalQuantity() {
        return this.totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public long getDelayTime() {
        return this.delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public long getStartTimestamp() {
        return this.startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getStopTimestamp() {
        return this.stopTimestamp;
    }

    public void setStopTimestamp(long stopTimestamp) {
        this.stopTimestamp = stopTimestamp;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void scale(int factor) {
    }

    @Override
    public void copyFrom(AbstractOrder o) {
        super.copyFrom(o);
        // The source must be a TimeWeightedOrder; any other AbstractOrder makes this cast throw
        // ClassCastException.
        TimeWeightedOrder t = (TimeWeightedOrder) o;
        this.totalQuantity = t.getTotalQuantity();
        this.startTimestamp = t.getStartTimestamp();
        this.stopTimestamp = t.getStopTimestamp();
        this.delayTime = t.getDelayTime();
        this.duration = t.getDuration();
        this.noOfOrders = t.getNoOfOrders();
        this.chunkQuantity = t.getChunkQuantity();
        this.timeSelectionType = t.getTimeSelectionType();
        this.noOfOrdersSelected = t.isNoOfOrdersSelected();
        // Rebuilds this instance's split from the copied inputs. This can also clamp the copied
        // count or chunk and rewrite the derived time fields.
        recalculate();
    }

    /**
     * Stores one parameter by key without recalculating. obj must be a box of the matching type,
     * or unboxing throws NullPointerException on null or ClassCastException on a wrong type. Keys
     * not handled here go to AccountOrder.
     */
    @Override
    public void setField(OrderType orderType, OrderParameter field, Object obj) {
        if (field == OrderParameter.START_TIMESTAMP) {
            this.startTimestamp = (Long) obj;
        } else if (field == OrderParameter.STOP_TIMESTAMP) {
            this.stopTimestamp = (Long) obj;
        } else if (field == OrderParameter.DELAY_TIME) {
            this.delayTime = (Long) obj;
        } else if (field == OrderParameter.TOTAL_QUANTITY) {
            this.totalQuantity = (Integer) obj;
        } else if (field == OrderParameter.NO_OF_ORDERS) {
            this.noOfOrders = (Integer) obj;
        } else if (field == OrderParameter.CHUNK_QUANTITY) {
            this.chunkQuantity = (Integer) obj;
        } else if (field == OrderParameter.DURATION) {
            this.duration = (Long) obj;
        } else if (field == OrderParameter.TIME_SELECTION_TYPE) {
            this.timeSelectionType = (TimeSelectionType) obj;
        } else if (field == OrderParameter.NO_OF_ORDERS_SELECTED) {
            this.noOfOrdersSelected = (Boolean) obj;
        } else {
            super.setField(orderType, field, obj);
        }
    }

    @Override
    public Object getField(OrderType orderType, OrderParameter field) {
        if (field == OrderParameter.START_TIMESTAMP) {
            return this.startTimestamp;
        } else if (field == OrderParameter.STOP_TIMESTAMP) {
            return this.stopTimestamp;
        } else if (field == OrderParameter.DELAY_TIME) {
            return this.delayTime;
        } else if (field == OrderParameter.TOTAL_QUANTITY) {
            return this.totalQuantity;
        } else if (field == OrderParameter.ORDER_TYPE) {
            // The order type is not stored here; it always reads as market, matching the orders
            // createOrder builds.
            return CVS.order.OrderType.MKT;
        } else if (field == OrderParameter.NO_OF_ORDERS) {
            return this.noOfOrders;
        } else if (field == OrderParameter.CHUNK_QUANTITY) {
            return this.chunkQuantity;
        } else if (field == OrderParameter.DURATION) {
            return this.duration;
        } else if (field == OrderParameter.TIME_SELECTION_TYPE) {
            return this.timeSelectionType;
        } else if (field == OrderParameter.NO_OF_ORDERS_SELECTED) {
            return this.noOfOrdersSelected;
        } else {
            return super.getField(orderType, field);
        }
    }

    /**
     * Returns a fixed list of keys in this order for any orderType argument. Keys such as ACCOUNT,
     * BUY_SELL and CONTRACT are answered by the superclass in getField.
     */
    @Override
    public ObjectListView getFields(OrderType orderType) {
        ObjectList fieldList = new ObjectList();
        fieldList.add(OrderParameter.ACCOUNT);
        fieldList.add(OrderParameter.BUY_SELL);
        fieldList.add(OrderParameter.CONTRACT);
        fieldList.add(OrderParameter.ORDER_TYPE);
        fieldList.add(OrderParameter.TOTAL_QUANTITY);
        fieldList.add(OrderParameter.START_TIMESTAMP);
        fieldList.add(OrderParameter.STOP_TIMESTAMP);
        fieldList.add(OrderParameter.DELAY_TIME);
        fieldList.add(OrderParameter.NO_OF_ORDERS);
        fieldList.add(OrderParameter.CHUNK_QUANTITY);
        fieldList.add(OrderParameter.DURATION);
        fieldList.add(OrderParameter.TIME_SELECTION_TYPE);
        fieldList.add(OrderParameter.NO_OF_ORDERS_SELECTED);
        return fieldList.getView();
    }
}
