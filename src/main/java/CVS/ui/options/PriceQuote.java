package CVS.ui.options;

import java.util.Objects;

class PriceQuote {
	public double bid;
	public double ask;
	public double last;

	/**
	 * The view model is only checked for null; no reference to it is kept.
	 */
	PriceQuote(OptionsViewModel viewModel) {
		Objects.requireNonNull(viewModel);
	}
}
