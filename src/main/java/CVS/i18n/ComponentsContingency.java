package CVS.i18n;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Any change of the search text filters the table with the new text.
 */
class ComponentsContingency implements DocumentListener {
	final AdvancedPanel owner;

	ComponentsContingency(AdvancedPanel owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		owner.applyFilter(owner.searchField.getText());
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		owner.applyFilter(owner.searchField.getText());
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		owner.applyFilter(owner.searchField.getText());
	}
}
