/*
 * Serves as the window's price source: the quote is the underlying of the call series while the
 * call button is selected, otherwise of the put series.
 */
package CVS.ui.options;

import CVS.contract.Contract;
import CVS.priceselector.PriceSource;
import java.util.Objects;

class ActiveSourceProvider implements PriceSource {

	final OptionCalculatorWindow owner;

	ActiveSourceProvider(final OptionCalculatorWindow owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public Contract getQuote() {
		return (this.owner.callButton.isSelected()
				? this.owner.callSeries
				: this.owner.putSeries).getUnderlying();
	}
}
