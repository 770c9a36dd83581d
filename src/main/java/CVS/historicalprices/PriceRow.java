/*
 * Holds one period's display strings, each formatted once at construction through PriceConverter
 * for the instrument. A NaN value or a null instrument gives an empty string, which is how
 * EMPTY_ROW shows blanks.
 */
package CVS.historicalprices;

import CVS.contract.Contract;
import CVS.quotes.PriceConverter;

class PriceRow {
    private final Contract instrument;
    private String low;
    private String high;
    private String close;
    private String percent;

    public PriceRow(Contract instrument, double low, double high, double close, double percentChange) {
        this.instrument = instrument;

        this.low = format(low);
        this.high = format(high);
        this.close = format(close);
        this.percent = format(percentChange);
    }

    public String getLow() {
        return low;
    }

    public String getHigh() {
        return high;
    }

    /**
     * A null instrument yields a space.
     */
    public char getFormatChar() {
        return (instrument == null) ? ' ' : instrument.getPriceSymbol();
    }

    private String format(double value) {
        return (instrument != null && !Double.isNaN(value)) ? PriceConverter.formatPrice(instrument, value) : "";
    }
}
