/*
 * Runs a headline search on every insert, removal or attribute change in the search field's
 * document, but only while the panel is in typing mode.
 */
package CVS.news.ui;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SearchDocumentListener implements DocumentListener {

	final NewsSearchPanel owner;
	
	SearchDocumentListener(NewsSearchPanel owner) {
		this.owner= Objects.requireNonNull(owner);
	}
	
	@Override
	public void changedUpdate(DocumentEvent event) {
		if (owner.searchOnTyping) {
			// Reset first so the edited text is searched from index 0 rather than after the
			// previous hit.
			owner.freshSearch= true;
			owner.startSearch();
		}
	}
	
	@Override
	public void insertUpdate(DocumentEvent event) {
		if (owner.searchOnTyping) {
			owner.freshSearch= true;
			owner.startSearch();
		}
	}
	
	@Override
	public void removeUpdate(DocumentEvent event) {
		if (owner.searchOnTyping) {
			owner.freshSearch= true;
			owner.startSearch();
		}
	}	

}
