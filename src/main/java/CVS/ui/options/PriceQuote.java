package CVS.ui.options;

import java.util.Objects;

/**
 * Bid, ask and price of one option, as the view model reads them; each stays NaN until read.
 */
class PriceQuote {
	public double bid = Double.NaN;
	public double ask = Double.NaN;
	public double price = Double.NaN;

	/**
	 * The view model is only checked for null; no reference to it is kept.
	 */
	PriceQuote(OptionsViewModel viewModel) {
		Objects.requireNonNull(viewModel);
	}
}
