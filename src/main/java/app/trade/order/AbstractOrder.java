/*
 * Abstract step between BaseOrder and the concrete orders; it requires only getId and adds no
 * behavior.
 */
package app.trade.order;

public abstract class AbstractOrder extends BaseOrder {
    @Override
    public abstract int getId();
}
