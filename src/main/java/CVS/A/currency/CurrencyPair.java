package CVS.A.currency;

import CVS.contract.CurrencyCode;

import java.util.Objects;

/**
 * Holds a currency pair recorded per contract by CurrencyApi.addMapping.
 */
class CurrencyPair {

    // <editor-fold defaultstate="collapsed" desc="Public properties">

    /**
     * Currency codes for the pair
     */
    CurrencyCode from;
    CurrencyCode to;

    // </editor-fold>


    /**
     * Default constructor
     *
     * @param from The currency dividend
     * @param to The currency code
     */
    public CurrencyPair(CurrencyApi owner, CurrencyCode from, CurrencyCode to) {
        // The owner is checked for null but not stored.
        Objects.requireNonNull(owner);
        this.from = from;
        this.to = to;
    }
}
