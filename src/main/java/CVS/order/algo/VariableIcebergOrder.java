/*
 * Describes an iceberg order whose increments either vary at random up to a maximum or follow a
 * fixed sequence. It also carries a total quantity, a price, and an order type that defaults to
 * LIMIT. randomIncrement picks which of the two increment settings toString shows. There is no
 * keyed setField/getField here: values are set through typed accessors and duplicated by copyFrom,
 * and scale multiplies only the total.
 */
package CVS.order.algo;

import CVS.collections.IntListView;
import CVS.contingency.OrderType;
import CVS.util.StringBuilderPool;

public class VariableIcebergOrder extends AccountOrder {
    /**
     * Chooses whether toString prints maxRandomIncrement or the incrementSequence.
     */
    private boolean randomIncrement;
    private int maxRandomIncrement;
    /**
     * Needed when randomIncrement is false, because toString then iterates it and would throw
     * NullPointerException if it were null.
     */
    private IntListView incrementSequence;
    private int totalQuantity;
    private double price;
    private CVS.order.OrderType icebergOrderType;

    public VariableIcebergOrder() {
        super(OrderType.VARIABLE_ICEBERG);
        this.icebergOrderType = CVS.order.OrderType.LIMIT;
    }

    public void setRandomIncrement(boolean randomIncrement) {
        this.randomIncrement = randomIncrement;
    }

    public boolean isRandomIncrement() {
        return this.randomIncrement;
    }

    public void setMaxRandomIncrement(int maxRandomIncrement) {
        this.maxRandomIncrement = maxRandomIncrement;
    }

    public int getMaxRandomIncrement() {
        return this.maxRandomIncrement;
    }

    public void setIncrementSequence(IntListView incrementSequence) {
        this.incrementSequence = incrementSequence;
    }

    public IntListView getIncrementSequence() {
        return this.incrementSequence;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    @Override
    public int getTotalQuantity() {
        return this.totalQuantity;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return this.price;
    }

    public void setOrderType(CVS.order.OrderType orderType) {
        this.icebergOrderType = orderType;
    }

    public CVS.order.OrderType getIcebergOrderType() {
        return this.icebergOrderType;
    }

    @Override
    public void copyFrom(AbstractOrder o) {
        super.copyFrom(o);
        // The cast requires a VariableIcebergOrder source.
        VariableIcebergOrder o2 = (VariableIcebergOrder) o;
        setContract(o2.getContract());
        this.randomIncrement = o2.randomIncrement;
        this.maxRandomIncrement = o2.maxRandomIncrement;
        // The sequence view is shared with the source by reference, not duplicated.
        this.incrementSequence = o2.incrementSequence;
        this.totalQuantity = o2.totalQuantity;
        this.price = o2.price;
        this.icebergOrderType = o2.icebergOrderType;
    }

    @Override
    public String toString() {
        // The builder is borrowed from a pool, so the string is taken before the builder is
        // recycled and the builder is not used after that.
        StringBuilder builder = StringBuilderPool.borrow();
        builder.append("[");
        builder.append(getOrderType());
        builder.append(" account=");
        builder.append(getAccount());
        builder.append(" buySell=");
        builder.append(getBuySell());
        builder.append(" contract=");
        builder.append(getContract());
        if (this.randomIncrement) {
            builder.append(" maxRandomIncrement=");
            builder.append(this.maxRandomIncrement);
        } else {
            builder.append(" increment_sequence=");
            builder.append("{");
            for (int i = 0; i < this.incrementSequence.size(); i++) {
                // Separates elements with commas, giving for example {10, 20, 30}.
                if (i != 0) {
                    builder.append(", ");
                }
                builder.append(this.incrementSequence.get(i));
            }
            builder.append("}");
        }
        builder.append(" totalQuantity=");
        builder.append(this.totalQuantity);
        builder.append(" price=");
        builder.append(this.price);
        builder.append(" orderType=");
        builder.append(this.icebergOrderType);
        String result = builder.toString();
        StringBuilderPool.recycle(builder);
        return result;
    }

    @Override
    public void scale(int factor) {
        // Only the total changes: a total of 500 scaled by 3 becomes 1500, while price and
        // increments stay the same. The int product wraps if it exceeds Integer.MAX_VALUE.
        this.totalQuantity *= factor;
    }
}
