package CVS.opm.tradesummary;

import CVS.contract.Money;

/**
 * Totals for one summary row. Profit may be null, which SummaryRow shows as empty text. Precision
 * is the number of decimal digits used when formatting buys, sells and net position.
 */
class TradeTotals {
    private double buys;
    private double sells;
    private Money profit;
    private int precision;

    /**
     * Creates new trade totals.
     */
    public TradeTotals(double buys, double sells, int precision, Money profit) {
        super();
        this.buys = buys;
        this.sells = sells;
        this.precision = precision;
        this.profit = profit;
    }

    /**
     * @return the buys
     */
    public double getBuys() {
        return buys;
    }

    /**
     * @return the sells
     */
    public double getSells() {
        return sells;
    }


    /**
     * @return the precision
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * @return the profit
     */
    public Money getProfit() {
        return profit;
    }



    
    
}
