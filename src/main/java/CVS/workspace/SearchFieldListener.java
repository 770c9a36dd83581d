package CVS.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enter in the search field of the symbol search window runs the search.
 */
class SearchFieldListener implements ActionListener {
	final SymbolSearchWindow owner;

	SearchFieldListener(SymbolSearchWindow owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.handleButtonAction("Search");
	}
}
