/*
 * Serves as the secondary price source: the underlying of the window's future series, or null when
 * no future series is set.
 */
package CVS.ui.options;

import CVS.contract.Contract;
import CVS.priceselector.PriceSource;
import java.util.Objects;

class SecondarySourceProvider implements PriceSource {

	final OptionCalculatorWindow owner;

	SecondarySourceProvider(final OptionCalculatorWindow owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public Contract getQuote() {
		return this.owner.futureSeries == null ? null : this.owner.futureSeries.getUnderlying();
	}
}
