/*
 * Result for a price condition. One constructor builds a default ActionResult holding a price and
 * a long value; the other wraps a Throwable, with price NaN and value 0.
 */
package CVS.K.algo.triggers;

import CVS.K.algo.ActionResult;

class PriceMatch extends ActionResult {

    private double price;
    private long quantity;

    public PriceMatch(PriceConditionState state, double price, long quantity) {
        super();

        this.price = price;
        this.quantity = quantity;
    }

    public PriceMatch(PriceConditionState state, Throwable e) {
        super(e);

        price = Double.NaN;
        quantity = 0;
    }

    public double getPrice() {
        return price;
    }

    public long getQuantity() {
        return quantity;
    }
}
