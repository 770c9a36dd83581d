/*
 * Holds the entry and exit commissions as Money. They are built either from the setup parameters
 * named "Entry Commission" and "Exit Commission" or from two given currency values. Each value's
 * currency is mapped through the shared CurrencyConverter, and a null value leaves that commission
 * null.
 */
package CVS.H.order.bridge;

import CVS.LifecycleObject;
import CVS.algo.CurrencyConverter;
import CVS.algo.SetupParams;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;

import qst.trading.params.ValueCurrency;

public class Commissions extends LifecycleObject {
	private Money entryCommission;
	private Money exitCommission;
	
	public Commissions(SetupParams params) {
		// The parameter value is cast to ValueCurrency, so a parameter of another type fails here
		// with a ClassCastException.
		entryCommission = convert((ValueCurrency)params.getValue(params.findParam("Entry Commission")));
		exitCommission = convert((ValueCurrency)params.getValue(params.findParam("Exit Commission")));
	}
	
	public Commissions(ValueCurrency entryCommission, ValueCurrency exitCommission) {
		this.entryCommission = convert(entryCommission);
		this.exitCommission = convert(exitCommission);
	}
	
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		entryCommission = null;
		exitCommission = null;
		super.release();
	}

	public Money getEntryCommission() {
		return this.entryCommission;
	}
	
	public Money getExitCommission() {
		return this.exitCommission;
	}
	
	private Money convert(ValueCurrency valueCurrency) {
		if (valueCurrency != null) {
			CurrencyCode currency = CurrencyConverter.getInstance().toCurrency(valueCurrency.currency());
			return new Money(currency, valueCurrency.value());
		}
		return null;
	}
	
}
