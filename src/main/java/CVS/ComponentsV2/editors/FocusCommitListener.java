/*
 * When the currency field loses focus, rewrites its text from the parsed amount, which reapplies
 * the symbol and pads the decimals to at least two digits.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;
import java.util.Objects;

class FocusCommitListener extends FocusListenerAdapter {
	final CurrencyField owner;
	
	FocusCommitListener(CurrencyField owner ){
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void handleFocusLost(FocusEvent e) {

		owner.field.setAmount(owner.field.getAmount());
	}
}
