/*
 * Presents a Contract as an IInstrument. It supplies the tick size as the price unit and maps the
 * contract's currency through CurrencyConverter. It converts prices into currency amounts and into
 * display values formatted with the contract's price symbol.
 */
package CVS.algo;

import CVS.contract.Contract;
import CVS.contract.CurrencyCode;
import CVS.contract.PriceCodec;

import qst.trading.bridge.IInstrument;
import qst.trading.params.ECurrencyType;
import qst.trading.params.ValueCurrency;
import qst.trading.params.ValuePrice;

/**
	Adapts a contract to an instrument - a subset of its methods and fields.
*/
public class InstrumentAdapter implements IInstrument {
// properties

	private Contract wrapped;

// construction

	public InstrumentAdapter(Contract wrapped) {
		this.wrapped = wrapped;
	}

// object

	@Override
	public String toString() {
		return wrapped.getName();
	}

	public String name() {
		return wrapped.getName();
	}

// get

	public Contract getWrapped() {
		return wrapped;
	}

// IInstrument

	public double priceUnit() {
		return wrapped.getTickSize();
	}

	public ECurrencyType currencyType() {
		CurrencyCode code = wrapped.getCurrency().getCurrency();
		CurrencyConverter converter = CurrencyConverter.getInstance();
		ECurrencyType type = converter.toCurrencyType(code);
		return type;
	}

	@Override
	public ValueCurrency fromPriceToCurrency(double younotPrice) {
		// The contract currency's amount acts as a multiplier: a price of 2.5 with an amount of 50
		// gives a value of 125 in the contract's own currency.
		double rate = wrapped.getCurrency().getAmount();
		double value = rate*younotPrice;
		ECurrencyType currencyType = currencyType();
		ValueCurrency result = new ValueCurrency(currencyType, value);
		return result;
	}

	public ValueCurrency fromPriceToCurrency(double younotPrice, ECurrencyType currencyType) {
		ValueCurrency result = fromPriceToCurrency(younotPrice);
		// The value is first computed in the contract's currency, then converted to the requested
		// currency.
		result = CurrencyConverter.getInstance().convert(result, currencyType);
		return result;
	}

	@Override
	public ValuePrice fromPriceToValue(double younotPrice) {
		String userPrice = "-";
		// A NaN price is displayed as "-" instead of being formatted.
		if(!Double.isNaN(younotPrice))
			userPrice = PriceCodec.formatValue(wrapped.getPriceSymbol(), younotPrice);
		ValuePrice result = new ValuePrice(younotPrice, userPrice);
		return result;
	}
}
