package CVS.contract;

import CVS.quotes.Adjustment;

/** CFD symbol built from exchange XML attributes. */
public class CfdSymbol extends Security implements Indexed {

    /** Contract multiplier / scaling factor. */
    private int scalingFactor;

    /**
     * Creates CFD symbol from parsed XML attributes.
     */
    CfdSymbol(String key,
              String nameDefault,
              String nameShort,
              String exchCode,
              char rateCode,
              double rate,
              QuoteMode level1,
              QuoteMode level2,
              long auth,
              boolean book,
              BookTypeSet bookType,
              byte sess,
              String srcName,
              Money money,
              int scalingFactor,
              long popularity,
              String hours,
              Adjustment uLink) {
        // The key is repeated into all three key slots and both id-derived slots. The rate code
        // and rate each fill three slots, and the same Money fills both money slots.
        super(key, key, key, nameDefault, nameShort, exchCode,
              key, key, key,
              rateCode, rateCode, rateCode,
              rate, rate, rate,
              level1, level2, auth, false, book, bookType, sess, srcName, money, money,
              popularity, hours, null, uLink);
        this.scalingFactor = scalingFactor;
    }

    /** Returns a new symbol built from this symbol's values. */
    @Override
    public Object clone() {
        // The scaling factor survives cloning because getIndex returns it.
        return new CfdSymbol(getKey(), getNameDefault(), getNameShort(),
            getExchangeCode(), getRateCode(), getRateValue(),
            getQuoteFeed(), getTradeFeed(), getTimestamp(), isHalted(),
            getSource(), getPrecision(), getShortCode(),
            getPrice(), getIndex(), getUpdateTime(), getNote(), getSchedule());
    }

    /** Returns scaling factor associated with this symbol. */
    @Override
    public int getIndex() {
        // The index value reported for a CFD symbol is its scaling factor.
        return scalingFactor;
    }
}
