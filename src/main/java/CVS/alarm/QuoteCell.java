/*
 * Fills the owner's trigger price field with a contract's current quote as a three-step operation.
 * prepare disables the field, doWork looks up the quote, and complete formats the field, sets the
 * value and re-enables it. Nothing is fetched or shown when there is no contract or showQuote is
 * false.
 */
package CVS.alarm;

import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.LargeOperation;

import java.awt.Font;
import java.util.Objects;

/**
 * QuoteCell updates the trigger price field with the current quote.
 */
class QuoteCell extends LargeOperation {

	final Contract security;
	final boolean showQuote;
	final char separator;
	final Font font;
	/**
	 * Stays 0.0 when no quote model is found, and that value is then written to the field.
	 */
	private double quoteValue;
	final AlarmEditorPanel owner;

	QuoteCell(AlarmEditorPanel owner, Contract security, boolean showQuote,
			char separator, Font font) {
		super();
		this.security = security;
		this.showQuote = showQuote;
		this.separator = separator;
		this.font = font;
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void prepare() {
		this.owner.priceField.setEnabled(false);
	}

	@Override
	public void doWork() {
		if (security != null && showQuote) {
			QuoteModel model = ServiceLocator.getInstance()
					.getQuoteHandler().findQuote(security,
							BidAskMode.NO_BID_ASK);

			if (model != null) {
				// Uses "ls" while the market is trading and "st" otherwise, falling back to "ps"
				// when the chosen value is NaN.
				this.quoteValue = model.isTrading() ? model.getValueFor("ls")
						: model.getValueFor("st");
				if (Double.isNaN(this.quoteValue)) {
					this.quoteValue = model.getValueFor("ps");
				}
			}
		}
	}

	@Override
	public void complete() {
		char ch = separator;

		if (security != null && showQuote) {
			// A space separator means the price format character is taken from the contract
			// instead.
			if (separator == ' ') {
				ch = PriceConverter.getPriceFormatChar(security);
			}
			this.owner.priceField.setPrice(ch, security.getTickSize());
			this.owner.priceField.setValue(quoteValue);
		}

		// The label font and re-enabling are applied even when no quote was shown, so the field
		// never stays disabled.
		this.owner.triggerPriceLabel.setFont(font);
		this.owner.priceField.setEnabled(true);
	}
}
