/*
 * Keeps FilterPanel's detail controls in step with the list selection: it shows the selected
 * filter's stored expression and enables the up and down arrows unless the filter is already first
 * or last.
 */
package CVS.filter;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FilterSelectionListener
		implements ListSelectionListener {

	final FilterPanel panel;

	FilterSelectionListener(FilterPanel panel) {

		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	public void valueChanged(ListSelectionEvent e) {

		if (panel.store == null) {

			return;
		}

		String text = (String) panel.filterList.getSelectedValue();
		String expr = panel.store.getLookup().get(text);

		panel.moveUpButton.setEnabled(
				!panel.store.getLookup().isFirst(text));
		panel.moveDownButton.setEnabled(
				!panel.store.getLookup().isLast(text));

		panel.valueField.setText(expr);
	}

}
