/*
 * Links one QuoteModel row of an options or strikes table to a BidAskEstimator, acting as its
 * EstimationSource. The constructor registers it with the estimator and release unregisters it.
 * While enabled, it reports a side as open only when that side's live price is NaN, and when an
 * estimate arrives setQuote makes the table model refresh that column for the underlying's
 * timestamp. resolveValue and getFormattedPrice fall back to estimated bid and ask, the formatted
 * form marked with " E".
 */
package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.ComponentsV2.model.ExtendedTableModel;
import CVS.cache.TextLayer;
import CVS.tooltip.BidAskEstimator;
import CVS.tooltip.EstimationSource;
import CVS.tooltip.Side;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

public class SyncAdapter extends LifecycleObject implements EstimationSource {

	private TextLayer sink;
	
	private QuoteModel contract;
	private BidAskEstimator registry;
	/**
	 * Starts false, so hasQuote answers false for both sides until setEnabled(true).
	 */
	private boolean enabled;
	private ExtendedTableModel target;
	
	public SyncAdapter(ExtendedTableModel target, QuoteModel contract, TextLayer sink, BidAskEstimator registry) {
		this.target = target;
		this.contract = contract;
		this.sink = sink;
		this.registry = registry;
		this.enabled = false;
		registry.addQuote(this);
	}

	@Override
	public void release() {
		if (isReleased()) {
			return;
		}
		registry.removeQuote(this);
		registry = null;
	}

	@Override
	public Contract getUnderlying() {
		return contract.getUnderlying();
	}

	public void setSink(TextLayer sink) {
		this.sink = sink;
	}

	@Override
	public TextLayer getEstimate() {
		return sink;
	}
	
	public QuoteModel getContract() {
		if (contract == null) {
			return null;
		} else {
			return contract;
		}
	}

	@Override
	public void setQuote(Side side, double value) {
		try {
			// Estimates for a side that hasQuote does not report are ignored.
			if (!hasQuote(side)) {
				return;
			}
			OptionColumn column = null;
			if (side == Side.BID) {
				column = OptionColumn.BID_COLUMN;
			} else if (side == Side.ASK) {
				column = OptionColumn.ASK_COLUMN;
			}
			if (column != null) {
				Contract underlying = contract.getUnderlying();
				// Only an underlying that is ContractDetails supplies the timestamp; any other
				// underlying, or a target model of any other type, leaves the table untouched.
				if (underlying instanceof ContractDetails) {
					long timestamp = ((ContractDetails)underlying).getTimestamp();
					if (target instanceof OptionsTableModel) {
						((OptionsTableModel)target).refreshEstimation(timestamp, column);
					} else if (target instanceof StrikesTableModel) {
						// Strikes models also take whether the underlying is a put, marked by
						// OptionType.P.
						boolean isPut = ((ContractDetails)underlying).getOptionType() == OptionType.P;
						((StrikesTableModel)target).refreshEstimation(timestamp, column, isPut);
					}
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "AO - price " + (side == Side.BID ? "bid" : "ask") + " estimated to " + value);
		}
	}

	@Override
	public boolean hasQuote(Side side) {
		if (enabled == false) {
			return false;
		}
		// True only when enabled and the live value for the side, read under its short name "bd"
		// or "ak", is NaN; a valid price or any other side gives false.
		if (side == Side.BID) {
			if (isValidPrice(contract.getValueFor("bd"))) {
				return false;
			} else {
				return true;
			}
		} else if (side == Side.ASK) {
			if (isValidPrice(contract.getValueFor("ak"))) {
				return false;
			} else {
				return true;
			}
		} 
		return false;
	}
	
	public double resolveValue(String label) {
		// The live value is replaced by the estimate whenever the estimator has one for bid or
		// ask, even if the live value is valid; other labels pass through unchanged.
		double price = contract.getValueFor(label);
		if (label.equals("bd")) {
			if (registry.hasEstimate(this, Side.BID)) {
				price = registry.estimate(this, Side.BID);
			}
		} else if (label.equals("ak")) {
			if (registry.hasEstimate(this, Side.ASK)) {
				price = registry.estimate(this, Side.ASK);
			}
		}
		return price;
	}
	
	public String getFormattedPrice(String label) {
		String price = PriceConverter.formatQuotePrice(label, contract);
		// The estimate is used only when the formatted live price is null or empty, giving the
		// estimated value followed by " E"; without an estimate, the null or empty result is
		// returned as is.
		if (price == null || price.isEmpty()) {
			if (label.equals("ak")) {
				if (registry.hasEstimate(this, Side.ASK)) {
					double value = registry.estimate(this, Side.ASK);
					price = formatEstimate(value);
				}
			} else if (label.equals("bd")) {
				if (registry.hasEstimate(this, Side.BID)) {
					double value = registry.estimate(this, Side.BID);
					price = formatEstimate(value);
				}
			}
		}
		return price;
	}
	
	private String formatEstimate(double value) {
		char pfi = contract.getFormatChar();
		// In decimal display mode the format char is swapped for its decimal form derived from the
		// contract's format scale.
		if (PriceConverter.isDecimal()) {
			char decimalPfi = PriceConverter.getDecimalPfi(pfi, contract.getFormatScale());
			if (pfi != decimalPfi) {
				pfi = decimalPfi;
			}
		}
		// A NaN estimate gives an empty string rather than a marked number.
		String price = isValidPrice(value) ? PriceConverter.formatValue(value, pfi) + " E" : "";
		return price;
	}
	
	public final boolean isValidPrice(double value) {
		return !Double.isNaN(value);
	}

	public char getPriceDecimals() {
		return contract.getFormatChar();
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}
}
