/*
 * Abstract base holding two PipLabel views made by subclass factory methods, and a contract whose
 * price symbol serves as a mnemonic. The factories run inside this constructor, before any
 * subclass field is set, so they must not rely on subclass state.
 */
package CVS.order.entry.widgets;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.text.PipLabel;

public abstract class PricedFieldBase
		extends LifecycleObject {

	protected final PipLabel primaryView;
	protected final PipLabel secondaryView;
	private final Contract source;

	PricedFieldBase(Contract forSource) {
		this.source = forSource;
		this.primaryView = createSecondaryView();
		this.secondaryView = createPrimaryView();
	}

	abstract PipLabel createPrimaryView();
	abstract PipLabel createSecondaryView();

	/**
	 * Returns a space when there is no contract.
	 */
	char getMnemonic() {
		return source == null ? ' ' : source.getPriceSymbol();
	}

	public PipLabel getPrimaryView() {
		return primaryView;
	}

	public PipLabel getSecondaryView() {
		return secondaryView;
	}
}
