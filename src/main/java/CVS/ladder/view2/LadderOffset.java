/*
 * Holds an amount and a tick count that are set once at construction and read back through getters
 * and toString; construction fails on a null recenterer.
 */
package CVS.ladder.view2;

import java.util.Objects;

class LadderOffset {
    private double amount;
    private int ticks;

    public LadderOffset( PriceLadderRecenterer recenterer, double amount, int ticks ) {
        Objects.requireNonNull(recenterer);

        this.amount = amount;
        this.ticks  = ticks;
    }

    public double getAmount () {
        return amount;
    }

    public int getTicks() {
        return ticks;
    }

    @Override
    public String toString () {
        return "Offset[" + amount + ", " + ticks + "]";
    }
}
