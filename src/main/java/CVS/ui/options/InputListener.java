package CVS.ui.options;

import CVS.contract.PriceEditor;
import CVS.contract.UpdateListener;
import java.util.Objects;

/**
 * Hears the calculator's strike field: an edited strike (typed, stepped or picked) re-prices the
 * window from the chain's series for that strike.
 */
class InputListener implements UpdateListener {

	final OptionCalculatorWindow owner;

	InputListener(final OptionCalculatorWindow owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void onUpdate(PriceEditor req, String opcode, String payLoad) {
		// An autocorrected text is followed by an edit notice, which does the work.
	}

	@Override
	public void onUpdate(PriceEditor editor, String price) {
		if (this.owner.optionChain != null) {
			this.owner.recalculateFromStrike();
		}
	}

}
