/*
 * Holds one rollover sample as given to addSample: its bar plus the quote and volume, stored as
 * price and volume; RolloverModel chains consecutive samples into lines and spans.
 */
package CVS.chart.rollover;

import CVS.chart.PriceBar;
import CVS.contract.FutureMonthCode;
import CVS.contract.YearCode;

public class RolloverSample {
    private PriceBar index;
    private FutureMonthCode price;
    private YearCode volume;

    public RolloverSample(PriceBar index,
                          FutureMonthCode quote, YearCode volume) {
        super();
        this.index = index;
        this.price = quote;
        this.volume = volume;
    } // constructor

    public PriceBar getIndex() { return index; }
    public FutureMonthCode getPrice() { return price; }
    public YearCode getVolume() { return volume; }

} // class RolloverSample
