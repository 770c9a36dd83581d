package CVS.derivatives2;

import CVS.util.ErrorReporter;
import CVS.contract.Instrument2;
import CVS.contract.PriceCodec;

/**
 * Derivative instrument bound to a parent {@link Contract}.
 *
 * <p>Provides a helper for converting a strike's mantissa code into a
 * price value.</p>
 */
public class StrikeQuote extends Instrument2 {

	/// Instance data

	private Contract derivative;  /// parent contract
	
	/// Constructor
	
	/**
	 * Build a strike-priced derivative from a {@link DerivativeSymbol} cpx
     * and parent {@link Contract}. Passing {@code null} for {@code cpx}
     * delegates to the contract's own {@link CVS.contract.SecurityRecord}.
     */
    StrikeQuote(DerivativeSymbol cpx, Contract cnt) {
		// A null symbol falls back to the contract's own security. In that case the contract must
		// be non-null.
		super(cpx == null ? cnt.getUnderlying() : cpx);
		this.derivative = cnt;
	}
	
	/// Accessors
	
	/**
	 * Return the parent {@link Contract}.
	 */
	public Contract getDerivative() {
		return derivative;
	}
	
	/// Strike value evaluation
	
	/**
	 * Convert an integer-encoded strike mantissa into a {@code double}
     * value using the security's price format code.
     *
     * @param mnz integer mantissa;
     * @return parsed strike value, or {@code Double.NaN} on failure.
     */
    protected double mantissaToStrike(int mnz) {
		double prc = Double.NaN;
		try {
			String txt = String.valueOf(mnz);
			// The price format character is read as a count of decimal digits. For example, with
			// mc '2', a mantissa of 1250 becomes "12.50".
			char mc = getUnderlying().getSpreadCode();
			int dig = mc - '0';
			if (dig > 0) {
				while (dig >= txt.length()) txt = "0" + txt;
				txt = txt.substring(0,txt.length() - dig) + "." +
					txt.substring(txt.length() - dig);
			}
			prc = PriceCodec.parseValue(mc,txt);
		} catch (Throwable e) {
			ErrorReporter.report(e,getClass(),"EQT - compute strike from " +
				"mantissa: " + mnz);
		}
		return prc;
	}

}
