/*
 * Holds the currency, starting amount and button style that the CurrencyField options constructor
 * reads; each setter returns this so that calls can be chained.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.Alignment2;
import CVS.contract.CurrencyCode;

public class CurrencyOptions {

	/**
	 * By default the currency is USD with an amount of 0.0.
	 */
	private CurrencyCode currency = CurrencyCode.USD;
	private double value = 0.0;
	private double minimum = -Double.MAX_VALUE;

	private double maximum = Double.MAX_VALUE;

	private Alignment2 alignment = Alignment2.RIGHT;

	private ButtonStyle formatter = null;

	public CurrencyCode getCurrency() {
		return currency;
	}

	public CurrencyOptions setCurrency(CurrencyCode currency) {
		this.currency = currency;
		return this;
	}

	public double getValue() {
		return value;
	}

	public CurrencyOptions setValue(double value) {
		this.value = value;
		return this;
	}

	public CurrencyOptions setMinimum(double minimum) {
		this.minimum = minimum;
		return this;
	}

	public CurrencyOptions setMaximum(double maximum) {
		this.maximum = maximum;
		return this;
	}

	/**
	 * Creates a DefaultButtonStyle on the first call if none was set, then returns that same
	 * instance.
	 */
	public ButtonStyle getFormatter() {
		if (formatter == null)
			formatter = new DefaultButtonStyle();
		return formatter;
	}

	public CurrencyOptions setFormatter(ButtonStyle formatter) {
		this.formatter = formatter;
		return this;
	}
}
