/*
 * Details model for DL derivatives that inserts "id_ratio", Long / Short, Maturity date, Issuer
 * and Series after "Round lot size", in that order. loadQuote runs the parent's loading first,
 * then fills each inserted label inside one try, so an exception is reported and the labels after
 * it are not filled. Series is handled last and is removed from the labels when the contract has
 * no settlement date.
 */
package CVS.derivatives;

import CVS.derivatives2.DlDerivative;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

/**
 * Details model for DL derivatives.
 */
public class DlDerivativeModel extends ProductDetailsModel {

	/**
	 * The original model.
	 */
	private DlDerivative contract;

	/**
	 * Constructs a model.
	 *
	 * @param model
	 */
	public DlDerivativeModel(final DlDerivative model) {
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
		labels.insert("id_ratio", pos);
		labels.insert("Long / Short", pos + 1);
		labels.insert("Maturity date", pos + 2);
		labels.insert("Issuer", pos + 3);
		labels.insert("Series", pos + 4);
	}


	@Override
	protected void addSpecificDefaults() {
		super.addSpecificDefaults();
		defaults.put("id_ratio", Messages.getMessage("General", "id_ratio"));
		defaults.put("Long / Short", Messages.getMessage("General", "Long / Short"));
	}

	@Override
	protected void loadQuote(final QuoteModel quote){
		super.loadQuote(quote);
		try {
			putValue("id_ratio", registerListener());
			putValue("Long / Short", getLongShort(quote));
			putValue("Maturity date", getMaturityDate(quote));
			putValue("Issuer", populateDefaults());
			getExchangeName();
		} catch (final Throwable thr){
			ErrorReporter.report(thr, getClass(), "EQT Derivative DL Model - Update information");
		}
	}

	/**
	 * Returns the ratio string representation.
	 */
	private String registerListener() {
		// The ratio is the contract quantity as plain text, e.g. 5 gives "5"; a cleared contract
		// or a quantity of 0 gives "-".
		if (contract == null || contract.getQuantity() == 0){
			return "-";
		}
		return String.valueOf(contract.getQuantity());
	}

	/**
	 * Returns the long / short string representation.
	 */
	private String getLongShort(final QuoteModel quote) {
		if (quote == null){
			return "-";
		}
		// Only the exact texts "long" and "short" are localized; any other entry gives "-".
		final String bullbear = quote.getEntryValue("lngsht");
		if (bullbear.equals("long")){
			return Messages.getMessage("General", "id_long");
		} else if (bullbear.equals("short")){
			return Messages.getMessage("General", "id_short");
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
	private String populateDefaults() {
		if (contract == null || contract.getCode() == null){
			return "-";
		}
		return resolveDisplayName(contract.getCode());
	}

	/**
	 * Loads the series value.
	 */
	private void getExchangeName() {
		// Reads contract without a null check, so it needs a contract that release has not
		// cleared; a settlement date yields its long string as the Series value.
		String settlement = contract.getSettlementDate() == null ? null : contract.getSettlementDate().toLongString();
		if (settlement == null){
			labels.removeIdentity("Series");
		} else {
			putValue("Series", settlement);
		}
	}


}
