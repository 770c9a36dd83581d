package CVS.ComponentsV2;

import CVS.util.ErrorReporter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

/**
 * Item listener that forwards selection changes to the combo listeners.
 */
class SelectionChangeListener implements ItemListener {
	/**
	 * Owner combo box.
	 */
	final TextComboBox comboBox;

	/**
	 * Creates a new selection listener.
	 *
	 * @param comboBox owner combo box
	 */
	SelectionChangeListener(TextComboBox comboBox) {
		Objects.requireNonNull(comboBox);
		this.comboBox = comboBox;
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
		try {
			// A change fires DESELECTED for the old item and SELECTED for the new one; only
			// SELECTED notifies, so listeners hear each change once.
			if(arg0.getStateChange() == ItemEvent.SELECTED) {
			    comboBox.fireSelectionChanged();
			}
		} catch(Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}
}
