/*
 * Plain mutable holder for one quote. Prices start at NaN to mean "no value", and sizes start at
 * 0. reset restores those defaults but leaves source unchanged.
 */
package CVS.contingency;

import CVS.contract.Contract;

public class QuoteSnapshot {

    public double bidPrice;
    public double askPrice;
    public double lastPrice;
    public Contract source;
    public boolean fromStop;
    public boolean fromPeg;
    public long askSize;
    public long bidSize;

    public QuoteSnapshot() {
        super();
        bidPrice = Double.NaN;
        askPrice = Double.NaN;
        lastPrice = Double.NaN;
    }

    public void reset() {
        bidPrice = Double.NaN;
        askPrice = Double.NaN;
        lastPrice = Double.NaN;
        fromStop = false;
        fromPeg = false;
        askSize = 0;
        bidSize = 0;
    }
}
