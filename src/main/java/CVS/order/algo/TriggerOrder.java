/*
 * Adds chase and trailing trigger values and a chase activation price to a quantity-and-price
 * order. Because the contingency type is a constructor argument, one class can serve several
 * trigger order types. The values travel through typed accessors, setField/getField keyed by
 * OrderParameter, and copyFrom. The activation price is reachable only through the keyed methods.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

public class TriggerOrder extends QuantityPriceOrder {
    private int chaseActivationTrigger;
    /**
     * NaN until it is set through setField; check it with Double.isNaN rather than ==.
     */
    private double mktPriceToActivateChase = Double.NaN;
    private int trailingTrigger;

    public TriggerOrder(OrderType orderType) {
        super(orderType);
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

    @Override
    public void copyFrom(AbstractOrder o) {
        super.copyFrom(o);
        // The cast accepts any TriggerOrder, whatever contingency type it was built with.
        TriggerOrder l = (TriggerOrder) o;
        this.chaseActivationTrigger = l.chaseActivationTrigger;
        this.trailingTrigger = l.trailingTrigger;
        this.mktPriceToActivateChase = l.mktPriceToActivateChase;
    }

    @Override
    public void setField(OrderType orderType, OrderParameter field, Object obj) {
        if (field == OrderParameter.CHASE_ACTIVATION_TRIGGER) {
            // Integer unboxing, so a null value or another numeric box throws.
            this.chaseActivationTrigger = (Integer) obj;
        } else if (field == OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE) {
            // Needs a boxed Double; an Integer here throws instead of widening.
            this.mktPriceToActivateChase = (Double) obj;
        } else if (field == OrderParameter.TRAILING_TRIGGER) {
            this.trailingTrigger = (Integer) obj;
        } else {
            super.setField(orderType, field, obj);
        }
    }

    @Override
    public Object getField(OrderType orderType, OrderParameter field) {
        if (field == OrderParameter.CHASE_ACTIVATION_TRIGGER) {
            return this.chaseActivationTrigger;
        } else if (field == OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE) {
            return this.mktPriceToActivateChase;
        } else if (field == OrderParameter.TRAILING_TRIGGER) {
            return this.trailingTrigger;
        } else {
            return super.getField(orderType, field);
        }
    }

    /**
     * Returns the same key list whatever orderType is passed.
     */
    @Override
    public ObjectListView getFields(OrderType orderType) {
        ObjectList fieldList = new ObjectList();
        fieldList.add(OrderParameter.ACCOUNT);
        fieldList.add(OrderParameter.BUY_SELL);
        fieldList.add(OrderParameter.QUANTITY);
        fieldList.add(OrderParameter.CONTRACT);
        fieldList.add(OrderParameter.PRICE);
        fieldList.add(OrderParameter.CHASE_ACTIVATION_TRIGGER);
        fieldList.add(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE);
        fieldList.add(OrderParameter.TRAILING_TRIGGER);
        return fieldList.getView();
    }
}
