/*
 * Switches the owning panel between searching on each edit and searching on Enter, depending on
 * which radio button fired, and puts focus back in the search field.
 */
package CVS.news.ui;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

class SearchModeListener extends ActionListenerAdapter {

	final NewsSearchPanel owner;
	
	SearchModeListener(NewsSearchPanel owner) {
		super();
		this.owner= Objects.requireNonNull(owner);
	}
	
	@Override
	public void handleAction(ActionEvent event) {
		Object source= event.getSource();
		if (source == owner.typingRadio) {
			owner.focusSearchField();
			owner.searchOnTyping= true;
		}
		else if (source == owner.enterRadio) {
			owner.focusSearchField();
			owner.searchOnTyping= false;
		}
	}
}
