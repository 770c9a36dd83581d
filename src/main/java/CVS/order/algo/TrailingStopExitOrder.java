/*
 * Extends the stop-loss exit settings with chase and trailing triggers, a market price that
 * activates the chase, and breakeven options. The extra values are reachable through typed
 * accessors or through setField/getField keyed by OrderParameter. The activation price has no
 * typed accessor, so those two keyed methods are its only way in and out. getFields is not
 * overridden here, so the key list is the inherited one.
 */
package CVS.order.algo;

import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

public class TrailingStopExitOrder extends StopLossExitDescriptor {
    private int chaseActivationTrigger;
    private double mktPriceToActivateChase;
    private int trailingTrigger;
    private boolean breakevenFlag;
    private int breakevenValue;

    public TrailingStopExitOrder() {
        // Sets the inherited order-type field directly instead of passing the type to a superclass
        // constructor.
        this.orderType = OrderType.TRAILING_STOP_EXIT;
        // NaN marks the activation price as not set. Test it with Double.isNaN, because NaN
        // compares unequal to every value, itself included.
        this.mktPriceToActivateChase = Double.NaN;
    }

    public void setChaseActivationTrigger(int chaseActivationTrigger) {
        this.chaseActivationTrigger = chaseActivationTrigger;
    }

    public int getChaseActivationTrigger() {
        return this.chaseActivationTrigger;
    }

    public void setTrailingTrigger(int trailingTrigger) {
        this.trailingTrigger = trailingTrigger;
    }

    public int getTrailingTrigger() {
        return this.trailingTrigger;
    }

    public void setBreakevenFlag(boolean breakevenFlag) {
        this.breakevenFlag = breakevenFlag;
    }

    public boolean isBreakevenFlag() {
        return this.breakevenFlag;
    }

    public void setBreakevenValue(int breakevenValue) {
        this.breakevenValue = breakevenValue;
    }

    public int getBreakevenValue() {
        return this.breakevenValue;
    }

    @Override
    public void copyFrom(AbstractOrder o) {
        super.copyFrom(o);
        // The source must be a TrailingStopExitOrder. All five extras, including the activation
        // price, are copied after the base fields.
        TrailingStopExitOrder m = (TrailingStopExitOrder) o;
        this.chaseActivationTrigger = m.chaseActivationTrigger;
        this.trailingTrigger = m.trailingTrigger;
        this.breakevenFlag = m.breakevenFlag;
        this.breakevenValue = m.breakevenValue;
        this.mktPriceToActivateChase = m.mktPriceToActivateChase;
    }

    @Override
    public void setField(OrderType orderType, OrderParameter field, Object obj) {
        if (field == OrderParameter.CHASE_ACTIVATION_TRIGGER) {
            this.chaseActivationTrigger = (Integer) obj;
        } else if (field == OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE) {
            // Unboxes a Double, so an Integer or null value throws rather than being converted.
            this.mktPriceToActivateChase = (Double) obj;
        } else if (field == OrderParameter.TRAILING_TRIGGER) {
            this.trailingTrigger = (Integer) obj;
        } else if (field == OrderParameter.BREAKEVEN_FLAG) {
            // BREAKEVEN_FLAG expects a boxed Boolean and BREAKEVEN_VALUE an Integer.
            this.breakevenFlag = (Boolean) obj;
        } else if (field == OrderParameter.BREAKEVEN_VALUE) {
            this.breakevenValue = (Integer) obj;
        } else {
            super.setField(orderType, field, obj);
        }
    }

    @Override
    public Object getField(OrderType orderType, OrderParameter field) {
        if (field == OrderParameter.CHASE_ACTIVATION_TRIGGER) {
            return this.chaseActivationTrigger;
        } else if (field == OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE) {
            // Returned boxed, so callers get a Double that may hold NaN when the price was never
            // set.
            return this.mktPriceToActivateChase;
        } else if (field == OrderParameter.TRAILING_TRIGGER) {
            return this.trailingTrigger;
        } else if (field == OrderParameter.BREAKEVEN_FLAG) {
            return this.breakevenFlag;
        } else if (field == OrderParameter.BREAKEVEN_VALUE) {
            return this.breakevenValue;
        } else {
            return super.getField(orderType, field);
        }
    }
}
