/*
 * Mutable price view of one contract, filled from quote models. Depending on the quote's trading
 * flag, update copies either bid, ask and last, or close and settlement price, and it always
 * copies price and currency. equals and hashCode compare these values rather than identity.
 */
package CVS.orderentry2;

import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.quotes.QuoteModel;
import app.pricing.book.BookSnapshot;

import java.util.Objects;

public class PriceSnapshot {
    private Contract contract;
    /**
     * Every price starts as NaN until update fills it.
     */
    public double ask = Double.NaN;
    public double bid = Double.NaN;
    public double close = Double.NaN;
    public double last = Double.NaN;
    public double price = Double.NaN;
    public BookSnapshot priceTier = null;
    /**
     * Holds the contract's currency; equals compares it, but hashCode leaves it out.
     */
    private Money sessionState;
    public boolean settled = false;
    public double settlePrice = Double.NaN;

    public PriceSnapshot(Contract contract2) {
        this.contract = contract2;
        // The contract must be non-null, because its currency is read straight away.
        this.sessionState = contract2.getCurrency();
    }

    public void update(QuoteModel quote) {
        // A null quote leaves every field unchanged.
        if (quote != null) {
            // settled receives the quote's trading flag as it is. True fills bid, ask and last and
            // clears close and settlement price; false does the reverse, so values from the other
            // group never linger from an earlier update.
            this.settled = quote.isTrading();
            if (this.settled) {
                this.bid = quote.getValueFor("bd");
                this.ask = quote.getValueFor("ak");
                this.last = quote.getValueFor("ls");
                this.settlePrice = Double.NaN;
                this.close = Double.NaN;
            } else {
                this.last = Double.NaN;
                this.ask = Double.NaN;
                this.bid = Double.NaN;
                this.close = quote.getValueFor("cl");
                this.settlePrice = quote.getValueFor("st");
            }
            this.price = quote.getValueFor("ps");
            // The currency is taken from the quote's own contract, not from the stored one.
            this.sessionState = quote.getUnderlying().getCurrency();
        }
    }

    public Contract getSecurity() {
        return this.contract;
    }

    @Override
    public boolean equals(Object o) {
        try {
            if (o == null) {
                return false;
            }
            if (o == this) {
                return true;
            }
            PriceSnapshot other = (PriceSnapshot) o;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, so two
            // unset prices match. The contract itself is not compared.
            if (!(this.settled == other.settled && Double.compare(this.bid, other.bid) == 0
                    && Double.compare(this.ask, other.ask) == 0 && Double.compare(this.last, other.last) == 0
                    && Double.compare(this.close, other.close) == 0
                    && Double.compare(this.settlePrice, other.settlePrice) == 0
                    && Double.compare(this.price, other.price) == 0
                    && this.sessionState.equals(other.sessionState))) {
                return false;
            }
            if (this.priceTier == null && other.priceTier == null) {
                return true;
            }
            if (this.priceTier == null || other.priceTier == null) {
                return false;
            }
            return this.priceTier.equals(other.priceTier);
        } catch (Throwable t) {
            // Any failure, such as o not being a PriceSnapshot or a null currency, gives false.
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes every compared price, the flag and priceTier, but not the currency. Equal
        // snapshots still get equal hashes, because Double.hashCode agrees with Double.compare.
        return (((((((((((((((1 * 31) + Double.hashCode(this.ask)) * 31) + Double.hashCode(this.bid)) * 31) + Double.hashCode(this.close)) * 31) + Double.hashCode(this.last)) * 31) + Objects.hashCode(this.priceTier)) * 31) + Double.hashCode(this.price)) * 31) + Double.hashCode(this.settlePrice)) * 31) + Boolean.hashCode(this.settled);
    }
}
