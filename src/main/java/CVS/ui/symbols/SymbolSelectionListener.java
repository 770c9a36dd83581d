package CVS.ui.symbols;

import CVS.contract.Security;

/** Listener for events from the {@link SymbolListPanel}.	 */
public interface SymbolSelectionListener
{
	/** Called when a {@link SymbolListPanel} has the selection in the panel's
	 * list model changed.	 */
	public void onSymbolSelected(Security symbol);
}
