/*
 * Handles the find button: returns focus to the search field, then starts or continues a headline
 * search on the owning panel.
 */
package CVS.news.ui;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

class SearchActionListener extends ActionListenerAdapter {

	final NewsSearchPanel owner;
	
	SearchActionListener(NewsSearchPanel owner) {
		super();
		this.owner= Objects.requireNonNull(owner);
	}
	
	@Override
	public void handleAction(ActionEvent event) {
		owner.searchField.requestFocusInWindow();
		if (owner.freshSearch) {
			owner.startSearch();
		}
		else {
			owner.searchNext();
		}	
	}
}
