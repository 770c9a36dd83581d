// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

/** Currencies a ValueCurrency can be in; the id is the ISO code. */
public enum ECurrencyType {
    USD, EUR, GBP, JPY, AED, ARS, AUD, BRL, CAD, CHF, CLP, CNH, CNY, CZK, HKD, HUF, IDR,
    ILS, INR, KRW, MXN, MYR, NOK, NZD, PLN, RUB, SDG, SEK, SGD, THB, TRY, TWD, ZAR;

    public String getId() {
        return name();
    }
}
