/*
 * Details model for CBB derivatives that inserts six labels right after "Round lot size" and fills
 * them from the quote and the typed contract. loadQuote runs the parent's loading first, then
 * fills Bull / Bear, Strike price, Call price, Maturity date and Issuer, and last sets or removes
 * Series. All of these steps share one try, so the first exception is reported and the labels
 * after it are not filled in that pass. The typed contract reference is cleared on release.
 */
package CVS.derivatives;

import CVS.derivatives2.CbbDerivative;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;
import CVS.reports.derivative.BullBearReporter;
import CVS.util.ErrorReporter;

/**
 * Details model for CBB derivatives.
 */
public class CbbDerivativeModel extends ProductDetailsModel {

	/**
	 * The original model.
	 */
	private CbbDerivative contract;

	/**
	 * Constructs a model.
	 *
	 * @param model
	 */
	public CbbDerivativeModel(final CbbDerivative model) {
		// Keeps the same object under its CBB type so later calls can reach formatStrike and
		// getSettlementDate.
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
		// The six inserts use consecutive positions starting just after "Round lot size", so they
		// keep the order written here.
		final int pos = labels.indexOf("Round lot size") + 1;
		labels.insert("Bull / Bear", pos);
		labels.insert("Strike price", pos + 1);
		labels.insert("Call price", pos + 2);
		labels.insert("Maturity date", pos + 3);
		labels.insert("Issuer", pos + 4);
		labels.insert("Series", pos + 5);
	}

	@Override
	protected void addSpecificDefaults() {
		super.addSpecificDefaults();
		defaults.put("Bull / Bear", Messages.getMessage("General", "Bull / Bear"));
		defaults.put("Call price", Messages.getMessage("General", "Call price"));
	}

	@Override
	protected void loadQuote(final QuoteModel quote){
		super.loadQuote(quote);
		try {
			putValue("Bull / Bear", getBullBear(quote));
			putValue("Strike price", contract.formatStrike());
			putValue("Call price", getCallPrice(quote));
			putValue("Maturity date", registerListener());
			putValue("Issuer", populateDefaults());
			getExchangeName();
		} catch (final Throwable thr){
			ErrorReporter.report(thr, getClass(), "EQT Derivative CBB Model - Update information");
		}
	}

	/**
	 * Returns the bull / bear string representation.
	 */
	private String getBullBear(final QuoteModel quote) {
		if (quote == null){
			return "-";
		}
		// Only the exact texts "bull" and "bear" map to localized words; a null quote or any other
		// entry gives "-".
		final String bullbear = quote.getEntryValue("bb");
		if (bullbear.equals("bull")){
			return Messages.getMessage("General", "id_bull");
		}
		else if (bullbear.equals("bear")){
			return Messages.getMessage("General", "id_bear");
		}
		return "-";
	}

	/**
	 * Returns the call price string representation.
	 */
	private String getCallPrice(final QuoteModel quote) {
		// Call price is read only from quotes that are also BullBearReporter instances; any other
		// quote, including null, gives an empty string rather than "-".
		if (quote instanceof BullBearReporter){
			return quote.getEntryText("cprrep");
		}
		return "";
	}

	/**
	 * Returns the maturity date string representation.
	 */
	private String registerListener() {
		if (contract == null){
			return "-";
		}
		return getSeriesName(contract.getSettlementDate());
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
		String settlement = contract.getSettlementDate() == null ? null : contract.getSettlementDate().toLongString();
		// With no settlement date the Series label is removed rather than left with an empty
		// value.
		if (settlement == null){
			labels.removeIdentity("Series");
		} else {
			putValue("Series", settlement);
		}
	}

}
