/*
 * Plain holder for the five parameters of the last lastBar call and its result; the constructor
 * only checks that the owner is non-null and keeps no reference.
 */
package CVS.historical;

import CVS.contract.Contract;
import CVS.quotes.BarType2;
import CVS.quotes.RangeUnit;
import CVS.quotes.ReportBarReader;

import java.util.Objects;

class RequestState {
    public Contract instrument;
    public BarType2 period;
    public int barCount;
    public RangeUnit rangeType;
    public long rangeValue;
    public ReportBarReader result;

    RequestState(GoogleQuoteSource context) {
        Objects.requireNonNull(context);
    }
}
