// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

import java.util.Date;

/** The live quote of the instrument. */
public interface IQuote {
    IInstrument instrument();
    EQuoteStatus status();
    double price(EQuotePrice price);
    long value(EQuoteValue value);
    Date timestamp(EQuoteTimestamp timestamp);
}
