/*
 * Gives the strike host the window's state: the instrument of the option chain's position, or null
 * with no chain, and the side from the buttons: CALL if call is selected, else PUT if put is, else
 * null.
 */
package CVS.ui.options;

import CVS.contract.Contract;
import CVS.contract.OptionType;
import CVS.priceselector.StrikeHost;
import java.util.Objects;

class ToolbarStateProvider implements StrikeHost {

	final OptionCalculatorWindow owner;

	ToolbarStateProvider(final OptionCalculatorWindow owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public Contract getInstrument() {
		return this.owner.optionChain == null
				? null
				: this.owner.optionChain.getPosition().getInstrument();
	}

	@Override
	public OptionType getOptionSide() {
		return this.owner.callButton.isSelected()
				? OptionType.CALL
				: this.owner.putButton.isSelected()
				? OptionType.PUT
				: null;
	}
}
