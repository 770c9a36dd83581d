/*
 * Attaches one freshly built FilterListModel to the list only in complete, after populate has
 * filled it, so the list does not show a partly filled model.
 */
package CVS.G.condition.ui;

import CVS.util.LargeOperation;

import java.awt.Color;
import java.util.Objects;

import javax.swing.BorderFactory;

/**
 * Shows the loading overlay before loading starts,
 * fills the model, and hides the overlay upon completion.
 */
class FilterLoadingCallback extends LargeOperation {
	private FilterListModel model;
	private FilterList list;
	final FilterDropdown dropdown;

	public FilterLoadingCallback(FilterDropdown dropdown, FilterListModel model, FilterList list) {
		super();
		Objects.requireNonNull(dropdown);
		this.dropdown = dropdown;
		this.model = model;
		this.list = list;
	}

	public void prepare() {
		// Reaches the overlay through dropdown.listPanel, so the dropdown's list panel must exist
		// before this runs.
		dropdown.listPanel.overlay.showMessage("Loading..");
		dropdown.listPanel.overlay.setBackground(Color.WHITE);
		dropdown.listPanel.overlay.setBorder(BorderFactory.createLineBorder(Color.GRAY));
	}

	public void doWork() {
		model.populate();
	}

	public void complete() {
		dropdown.listPanel.overlay.hideOverlay();
		list.setModel(model);
	}
}
