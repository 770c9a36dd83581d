package CVS.derivatives;

import CVS.contract.PriceCodec;
import CVS.derivatives2.IwDerivative;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

/**
 * Details model for IW derivatives.
 */
public class IwDerivativeModel extends ProductDetailsModel {

	/**
	 * The original model.
	 */
	private IwDerivative contract;

	/**
	 * Constructs a model.
	 *
	 * @param model
	 */
	public IwDerivativeModel(final IwDerivative model) {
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
		// Rows follow "Round lot size" in this order; each offset is one past the previous insert.
		final int pos = labels.indexOf("Round lot size") + 1;
		labels.insert("Lower strike", pos);
		labels.insert("Upper strike", pos + 1);
		labels.insert("Maturity date", pos + 2);
		labels.insert("Issuer", pos + 3);
		labels.insert("Series", pos + 4);
	}


	@Override
	protected void addSpecificDefaults() {
		super.addSpecificDefaults();
		defaults.put("Lower strike", Messages.getMessage("General", "Lower strike"));
		defaults.put("Upper strike", Messages.getMessage("General", "Upper strike"));
	}

	@Override
	protected void loadQuote(final QuoteModel quote){
		super.loadQuote(quote);
		// One try guards all fields, so a failure skips the remaining ones.
		try {
			putValue("Lower strike", getLowerStrike(quote));
			putValue("Upper strike", getUpperStrike(quote));
			putValue("Maturity date", getMaturityDate(quote));
			putValue("Issuer", registerListener());
			getExchangeName();
		} catch (final Throwable thr){
			ErrorReporter.report(thr, getClass(), "EQT Derivative IW Model - Update information");
		}
	}

	/**
	 * Returns the lower strike string representation.
	 */
	private String getLowerStrike(final QuoteModel quote) {
		// Both strikes come from the contract and are formatted with its pricing unit. The quote
		// argument is not read.
		return PriceCodec.formatValue(contract.getDerivative().getPriceSymbol(), contract
				.getStrike());
	}

	/**
	 * Returns the upper strike string representation.
	 */
	private String getUpperStrike(final QuoteModel quote) {
		return PriceCodec.formatValue(contract.getDerivative().getPriceSymbol(), contract
				.loadPriceRecord());
	}


	/**
	 * Returns the maturity date string representation.
	 */
	private String getMaturityDate(final QuoteModel quote) {
		if (quote == null){
			return "-";
		}
		// Maturity comes from the quote's "mat" date. With no quote it shows "-".
		return formatExpiration(quote.getDate("mat"));
	}

	/**
	 * Returns the issuer string representation.
	 */
	private String registerListener() {
		if (contract == null || contract.getCode() == null){
			return "-";
		}
		return resolveDisplayName(contract.getCode());
	}

	/**
	 * Loads the series value.
	 */
	private void getExchangeName() {
		// Removes the Series row when the contract has no series.
		String settlement = contract.getSettlementDate() == null ? null : contract.getSettlementDate().toLongString();
		if (settlement == null){
			labels.removeIdentity("Series");
		} else {
			putValue("Series", settlement);
		}
	}

}
