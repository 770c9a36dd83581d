// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** The net profit of a set of positions, with the quantities bought and sold. */
public class ResultProfit {
    private final double profit;
    private final long buyQty;
    private final long sellQty;

    public ResultProfit(double profit, long buyQty, long sellQty) {
        this.profit = profit;
        this.buyQty = buyQty;
        this.sellQty = sellQty;
    }

    public double getProfit() {
        return profit;
    }

    public long getBuyQty() {
        return buyQty;
    }

    public long getSellQty() {
        return sellQty;
    }
}
