/*
 * Base for exit rules, holding the start price, end price and quantity that each subclass
 * constructor passes up.
 */
package CVS.E.c.rule;

public abstract class Exit extends BaseRule {
    private int startPrice;
    private int endPrice;
    private int quantity;

    public Exit(int startPrice, int endPrice, int quantity) {
        this.startPrice = startPrice;
        this.endPrice = endPrice;
        this.quantity = quantity;
    }
}
