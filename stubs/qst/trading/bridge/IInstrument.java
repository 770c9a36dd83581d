// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

import qst.trading.params.ECurrencyType;
import qst.trading.params.ValueCurrency;
import qst.trading.params.ValuePrice;

/** The instrument an algo trades, with its price conversions. */
public interface IInstrument {
    String name();
    double priceUnit();
    ECurrencyType currencyType();
    ValueCurrency fromPriceToCurrency(double price);
    ValueCurrency fromPriceToCurrency(double price, ECurrencyType currencyType);
    ValuePrice fromPriceToValue(double price);
}
