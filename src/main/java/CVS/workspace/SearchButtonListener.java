package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Passes the commands of the symbol search window's buttons, radios and keys to the window.
 */
class SearchButtonListener implements StringActionListener {
	final SymbolSearchWindow owner;

	SearchButtonListener(SymbolSearchWindow owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(String command) {
		owner.handleButtonAction(command);
	}
}
