/*
 * Named bid, ask and last prices, set only in the constructor. withBidAsk returns a new quote that
 * keeps the name and last price and replaces bid and ask.
 */
package CVS.q.j.price;

public class Quote extends LabeledValue
{
    private double bid, ask, last;

    public Quote(String name, double b, double a, double l) {
        super(name);
        bid = b;
        ask = a;
        last = l;
    }

    public double getBid() { return bid; }
    public double getAsk() { return ask; }
    public double getLast() { return last; }

    public Quote withBidAsk(double nb, double na) {
        return new Quote(getName(), nb, na, last);
    }

    /**
     * Returns a new Quote whose values equal this one's.
     */
    public Quote copy() { return withBidAsk(bid, ask); }
}
