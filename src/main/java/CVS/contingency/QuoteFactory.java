/*
 * Builds QuoteSnapshot objects from a QuoteModel: bid and ask sizes, bid and ask prices, and a
 * last price. A null model gives null. The last price falls back in order. When "ls" is not a
 * number, "st" is used and fromStop is set. When that is still not a number, "ps" is used and
 * fromPeg is set. Both flags stay true in that last case. fromQuoteWithChildren fills the same
 * fields on a QuoteWithChildren that also keeps the given child snapshots.
 */
package CVS.contingency;

import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

public class QuoteFactory {

    public static QuoteSnapshot fromQuote(QuoteModel model) {
        if (model == null) {
            return null;
        }
        QuoteSnapshot snapshot = new QuoteSnapshot();

        Contract contract = model.getUnderlying();
        snapshot.source = contract;

        snapshot.askSize = model.getRoundedLong("aksz");
        snapshot.bidSize = model.getRoundedLong("bdsz");

        snapshot.bidPrice = model.getValueFor("bd");
        snapshot.askPrice = model.getValueFor("ak");
        snapshot.lastPrice = model.getValueFor("ls");
        snapshot.fromStop = false;
        snapshot.fromPeg = false;

        // isNumber decides the fallback, so a NaN last price moves on to the "st" field.
        if (!model.isNumber(snapshot.lastPrice)) {
            snapshot.lastPrice = model.getValueFor("st");
            snapshot.fromStop = true;
        }
        if (!model.isNumber(snapshot.lastPrice)) {
            snapshot.lastPrice = model.getValueFor("ps");
            snapshot.fromPeg = true;
        }

        return snapshot;
    }

    public static QuoteSnapshot fromQuoteWithChildren(
      QuoteModel model,
      QuoteSnapshot[] children) {
        if (model == null) {
            return null;
        }
        QuoteWithChildren quote = new QuoteWithChildren();
        // The children array is stored as given, with no copy or null check.
        quote.children = children;

        Contract contract = model.getUnderlying();
        quote.source = contract;

        quote.askSize = model.getRoundedLong("aksz");
        quote.bidSize = model.getRoundedLong("bdsz");

        quote.bidPrice = model.getValueFor("bd");
        quote.askPrice = model.getValueFor("ak");
        quote.lastPrice = model.getValueFor("ls");
        quote.fromStop = false;
        quote.fromPeg = false;

        if (!model.isNumber(quote.lastPrice)) {
            quote.lastPrice = model.getValueFor("st");
            quote.fromStop = true;
        }
        if (!model.isNumber(quote.lastPrice)) {
            quote.lastPrice = model.getValueFor("ps");
            quote.fromPeg = true;
        }

        return quote;
    }
}
