/*
 * Recomputes the placeholder's visibility after each text insertion or removal in the watched
 * document, so the hint hides once the field holds text and can return when it is emptied.
 */
package CVS.strategy.config;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PlaceholderDocumentListener implements DocumentListener {
	final PlaceholderLabel owner;
	PlaceholderDocumentListener(PlaceholderLabel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	public void changedUpdate(DocumentEvent event) {}
	public void insertUpdate(DocumentEvent event) { owner.updateVisibility(); }
	public void removeUpdate(DocumentEvent event) { owner.updateVisibility(); }
}
