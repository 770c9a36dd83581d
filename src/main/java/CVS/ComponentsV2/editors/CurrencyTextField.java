package CVS.ComponentsV2.editors;

import CVS.contract.AmountInputFilter;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Currency;

import javax.swing.JTextField;

/**
 * <code>CurrencyTextField</code> is an text editor for floating point currency
 * values.
 * 
 * @see CVS.contract.CurrencyCode
 */

public class CurrencyTextField extends EditorField {

	/**
	 * the current currency
	 */
	private CurrencyCode currency;

	/**
	 * Serves as the field's document; createDocument creates it.
	 */
	private AmountInputFilter currencyFormat;

	/**
	 * Creates a new instance of <code>CurrencyTextField</code>.
	 * 
	 * @param text
	 *            name of pad
	 */
	public CurrencyTextField(String text) {
		super(text);
		setHorizontalAlignment(JTextField.RIGHT);
		// setCurrency dereferences currencyFormat, so the document must already exist here.
		setCurrency(CurrencyCode.USD);
		setToolTipText("Enter value");
	}

	@Override
	public void dispose() {
		if(isDisposed()) return;
		if(currencyFormat!=null) currencyFormat.dispose();
		super.dispose();
	}

	@Override
	protected LatchedDocument createDocument() {
		// Created once. The currency may still be unset when this runs; setCurrency updates the
		// filter afterwards.
		if (currencyFormat == null)
			currencyFormat = new AmountInputFilter(currency);
		return currencyFormat;
	}

	/**
	 * Sets the amount of this component
	 * 
	 * @param amount
	 *            value to be displayed by this currency display
	 */
	public void setAmount(double amount) {
		// Text is the currency symbol, or the code if there is none, then a space, then
		// Double.toString. For example 12.5 becomes "$ 12.5", and formatAmount turns it into "$
		// 12.50".
		Currency ccc = Money.toJavaCurrency(currency);
		StringBuilder buff = StringBuilderPool.borrow();
		if (ccc != null) {
			buff.append(ccc.getSymbol());
		} else {
			buff.append(currency.getCode());
		}
		buff.append(' ');
		buff.append(amount);
		setText(buff.toString());
		// Returned to the pool only after toString has copied the contents.
		StringBuilderPool.recycle(buff);
		formatAmount();

	}

	/**
	 * Gets the amount described by text in pad
	 * 
	 * @return the amount, or NaN if the text holds no number
	 */
	public double getAmount() {
		// Everything before the first digit, such as the symbol, is skipped before parsing,
		// except a minus sign directly before that digit.
		String result = getText();
		int index = -1;
		for (int i = 0; i < result.length(); i++) {
			if (Character.isDigit(result.charAt(i))) {
				index = i;
				break;
			}
		}

		if (index == -1) {
			return Double.NaN;
		}
		if (index > 0 && result.charAt(index - 1) == '-') {
			index--;
		}

		result = result.substring(index);

		double v = Double.NaN;
		try {
			v = Double.parseDouble(result);
		} catch (Throwable t) {
			// Retries without grouping commas, so "1,234.50" parses as 1234.5. A second failure is
			// reported and NaN is returned.
			result = result.replaceAll(",", "");
			try {
				v = Double.parseDouble(result);
			} catch (Throwable tt) {
				ErrorReporter.report(tt, getClass(),
						"parse currency string: " + result);
			}
		}
		return v;
	}

	/**
	 * Formats this currency based on its current value
	 * 
	 */
	public void formatAmount() {
		// Pads to at least two decimals. For "$ 12.5", the length is 6 and the dot is at 4, so it
		// loops 3 - 6 + 4 = 1 time, giving "$ 12.50". Longer fractions are never shortened.
		StringBuilder s = StringBuilderPool.borrow();
		s.append(getText());
		int i = s.indexOf(".");

		if (i == -1) {
			i = s.length();
			s.append('.');
		}

		int pad = 3 - s.length() + i;
		for (int j = 0; j < pad; j++)
			s.append('0');

		setText(s.toString());
		StringBuilderPool.recycle(s);

	}

	/**
	 * Sets the currency used by this field
	 * 
	 * @param currency
	 *            the currency
	 */
	public void setCurrency(CurrencyCode currency) {
		// The filter is updated even when the currency is unchanged.
		currencyFormat.setCurrency(currency);
		if (this.currency == currency)
			return;
		this.currency = currency;
	}

	/**
	 * Gets the currency represented by the underlying pad
	 * 
	 * @return the currency
	 */
	public CurrencyCode getCurrency() {
		return currency;
	}
}
