/*
 * Holds one leg's side, quantity and price with no setters, so a change means building a new
 * instance, as LegEditorPanel does.
 */
package CVS.whatif.plotter;

import CVS.order.Side;

/**
 * Side, quantity and price of a single leg
 */
class LegSpec {
    private Side side;
    private int quantity;
    private double price;

    public LegSpec(Side side, int quantity, double price) {
        this.side = side;
        this.quantity = quantity;
        this.price = price;
    }

    public Side getSide() {
        return side;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }
}
