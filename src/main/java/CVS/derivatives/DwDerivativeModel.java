/*
 * Details model for DW derivatives that inserts Put / Call, Strike price, Maturity date, Issuer
 * and Series after "Round lot size". After the parent's loading, each value is filled in one try
 * in that order, so an exception is reported and stops the rest of the pass. Put / Call and
 * Maturity date come from the quote, the other values from the contract.
 */
package CVS.derivatives;

import CVS.derivatives2.DwDerivative;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

/**
 * Details model for DW derivatives.
 */
public class DwDerivativeModel extends ProductDetailsModel {

	/**
	 * The original model.
	 */
	private DwDerivative contract;

	/**
	 * Constructs a model.
	 *
	 * @param model
	 */
	public DwDerivativeModel(final DwDerivative model) {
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
		labels.insert("Put / Call", pos);
		labels.insert("Strike price", pos + 1);
		labels.insert("Maturity date", pos + 2);
		labels.insert("Issuer", pos + 3);
		labels.insert("Series", pos + 4);
	}

	@Override
	protected void loadQuote(final QuoteModel quote){
		super.loadQuote(quote);
		try {
			putValue("Put / Call", getPutCall(quote));
			putValue("Strike price", contract.formatValue());
			putValue("Maturity date", getMaturityDate(quote));
			putValue("Issuer", registerListener());
			getExchangeName();
		} catch (final Throwable thr){
			ErrorReporter.report(thr, getClass(), "EQT Derivative DW Model - Update information");
		}
	}

	/**
	 * Returns the put / call string representation.
	 */
	private String getPutCall(final QuoteModel quote) {
		if (quote == null){
			return "-";
		}
		// The "pc" entry must be exactly "put" or "call" to be localized; anything else gives "-".
		final String bullbear = quote.getEntryValue("pc");
		if (bullbear.equals("put")){
			return Messages.getMessage("General", "id_put");
		} else if (bullbear.equals("call")){
			return Messages.getMessage("General", "id_call");
		}
		return "-";
	}

	/**
	 * Returns the maturity date string representation.
	 */
	private String getMaturityDate(final QuoteModel quote) {
		if (quote == null){
			return "-";
		}
		return formatExpiration(quote.getDate("mat"));
	}

	/**
	 * Returns the issuer string representation.
	 */
	private String registerListener() {
		// Issuer is the contract code resolved to a display name, or "-" when there is no contract
		// or no code.
		if (contract == null || contract.getCode() == null){
			return "-";
		}
		return resolveDisplayName(contract.getCode());
	}

	/**
	 * Loads the series value.
	 */
	private void getExchangeName() {
		String settlement = contract.getSettlementDate() == null ? null : contract.getSettlementDate().toLongString();
		// A missing settlement date removes the Series label rather than storing an empty value.
		if (settlement == null){
			labels.removeIdentity("Series");
		} else {
			putValue("Series", settlement);
		}
	}

}
