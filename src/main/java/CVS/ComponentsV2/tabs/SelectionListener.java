/*
 * Forwards every change in the tab list's selection to the owning TabSelectWindow, which then
 * recomputes its button states. The window reference must be non-null at construction.
 */
package CVS.ComponentsV2.tabs;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionListener implements ListSelectionListener {

	final TabSelectWindow tabWindow;

	SelectionListener(final TabSelectWindow tabSelectWindow) {
	
		tabWindow = Objects.requireNonNull( tabSelectWindow );
	}

	@Override
	public void valueChanged(ListSelectionEvent listSelectionEvent) {

		tabWindow.onSelectionChanged();
	}
}
