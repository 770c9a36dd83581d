/*
 * Details model for CW derivatives that inserts Strike price and Maturity date right after "Round
 * lot size". After the parent loads its values, the strike comes from the contract and the
 * maturity from the quote's "mat" date; any failure is reported and ends the pass.
 */
package CVS.derivatives;

import CVS.derivatives2.CwDerivative;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

/**
 * Details model for CW derivatives.
 */
public class CwDerivativeModel extends ProductDetailsModel {

	/**
	 * The original model.
	 */
	private CwDerivative contract;

	/**
	 * Constructs a model.
	 *
	 * @param model
	 */
	public CwDerivativeModel(final CwDerivative model) {
		super(model);
		contract = model;
	}

	@Override
	public void release() {
		super.release();
		contract = null;
	}

	@Override
	protected void initLabels() {
		super.initLabels();
		final int pos = labels.indexOf("Round lot size") + 1;
		labels.insert("Strike price", pos);
		labels.insert("Maturity date", pos + 1);
	}

	@Override
	protected void loadQuote(final QuoteModel quote){
		super.loadQuote(quote);
		try {
			putValue("Strike price", contract.formatValue());
			putValue("Maturity date", getMaturityDate(quote));
		} catch (final Throwable thr){
			ErrorReporter.report(thr, getClass(), "EQT Derivative CW Model - Update information");
		}
	}

	/**
	 * Returns the maturity date string representation.
	 */
	private String getMaturityDate(final QuoteModel quote) {
		// A null quote gives "-" instead of a formatted date.
		if (quote == null){
			return "-";
		}
		return formatExpiration(quote.getDate("mat"));
	}

}
