/*
 * Holds the quote and target given to one showFor, so a later command can be reported with them.
 * The owner is only checked for null, not kept.
 */
package CVS.contextmenu;

import CVS.quotes.QuoteModel;

import java.util.Objects;

class MenuContext {
	private QuoteModel contract;
	private MenuTarget context;

	public MenuContext(ContractContextMenu owner, QuoteModel contract, MenuTarget context) {
		super();

		Objects.requireNonNull(owner);

		this.contract = contract;
		this.context = context;

		return;
	}

	public QuoteModel getContract() {
		return contract;
	}

	public MenuTarget getContext() {
		return context;
	}

}
