/*
 * Passes qualifying key presses, Enter among them, to the owning panel's startSearch, which begins
 * or continues a headline search.
 */
package CVS.news.ui;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class SearchKeyListener extends KeyListenerAdapter {

	final NewsSearchPanel owner;
	
	SearchKeyListener(NewsSearchPanel owner) {
		super();
		this.owner= Objects.requireNonNull(owner);
	}	
	
	@Override
	public void handlePressed(KeyEvent event) {
		if (event.getKeyCode() == 401) {
			owner.startSearch();
		} else if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			owner.startSearch();
		}
	}
}
