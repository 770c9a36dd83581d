/*
 * Stacks LegPanel rows in a GridBagLayout and places "remove" and "add" icon buttons beside the
 * last row; both buttons fire to the StringActionListener given at construction. Every row shares
 * the same Observer, so a change in any leg reaches one place. addLegPanel and removeLegPanel
 * change the row list and then call updateButtons, which shows remove only above two legs and add
 * only below four. disableOthers and enableAll turn price editing on and off across the rows.
 */
package CVS.multileg.tester;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.orderentry5.LegConfig;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Observer;

class LegsContainer extends ComponentPanel {
	/**
	 * One shared constraints object that both addLegPanel and updateButtons modify, so each of
	 * them sets gridx and gridy before every add.
	 */
	private GridBagConstraints constraints;
	private Observer observer;
	private StringActionListener listener;
	private IconButton removeButton;
	private IconButton addButton;
	/**
	 * Rows in display order; disableOthers uses a row's position here as its leg index.
	 */
	private ObjectList legPanels;

	public LegsContainer(Observer observer, StringActionListener listener) {
		this.observer = observer;
		this.listener = listener;
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(0, 5, 5, 5);
		setLayout(new GridBagLayout());
		legPanels = new ObjectList();
		removeButton = new IconButton("remove", IconLoader
				.loadIcon("Remove"));
		removeButton.addFireListener(listener);
		addButton = new IconButton("add", IconLoader.loadIcon("Add"));
		addButton.addFireListener(listener);
	}

	@Override
	public void release() {
		if (canClose()) {
			return;
		}
		legPanels.clear();
		removeButton.removeFireListener(listener);
		removeButton.dispose();
		addButton.removeFireListener(listener);
		addButton.dispose();
		super.release();
	}

	public LegPanel addLegPanel() {
		try {
			// updateButtons leaves gridx relative and gridy fixed, so both are reset here, putting
			// the new row in column 0 on the next grid row.
			constraints.gridy = GridBagConstraints.RELATIVE;
			constraints.gridx = 0;
			LegPanel legPanel = new LegPanel(observer);
			add(legPanel, constraints);
			legPanels.add(legPanel);
			updateButtons();
			// A new row turns price editing back on for every leg, undoing any earlier
			// disableOthers.
			enableAll();
			return (legPanel);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "MultiLegScenarioBuilder.addLegPanel() - ");
			return null;
		}
	}

	// Re-adds the remove/add buttons after the last leg row, depending on the leg count.
	private void updateButtons() {
		int addZOrder = getComponentZOrder(addButton);
		// getComponentZOrder returns -1 for a button that is not in the panel, which is the case
		// before the first placement or after the button was hidden.
		int removeZOrder = getComponentZOrder(removeButton);
		if (addZOrder != -1) {
			remove(addButton);
		}
		if (removeZOrder != -1) {
			remove(removeButton);
		}
		constraints.gridx = GridBagConstraints.RELATIVE;
		// Once the buttons are removed, only the rows are left, so count - 1 is the last row's
		// index; with 3 legs that is 2, and the relative gridx puts the buttons to the right of
		// that leg.
		int gridY = getComponentCount() - 1;
		constraints.gridy = gridY;
		// For example, 2 legs show only add, 3 legs show both buttons, and 4 legs show only
		// remove.
		final boolean showAdd = legPanels.size() < 4;
		final boolean showRemove = legPanels.size() > 2;
		if (showRemove) {
			add(removeButton, constraints);
		}
		if (showAdd) {
			add(addButton, constraints);
		}
	}

	public void loadScenario(MultiLegScenario scenario) {
		if (scenario.getLegs() == null) {
			// A scenario with no legs starts with two rows, and the second row is set to SELL.
			addLegPanel();
			addLegPanel().setSide(Side.SELL);
		} else {
			for (LegConfig leg : (Iterable<LegConfig>) scenario.getLegs()) {
				LegPanel legPanel = addLegPanel();
				// addLegPanel returns null when building a row fails, and such a leg is skipped.
				if (legPanel != null) {
					legPanel.setLegValues(leg);
				}
			}
		}
	}

	public void removeLegPanel() {
		// Always removes the bottom row; the row is detached from the layout and from the list
		// before it is released.
		LegPanel legPanel = (LegPanel) legPanels.last();
		remove(legPanel);
		legPanels.removeIdentity(legPanel);
		legPanel.release();
		updateButtons();
	}

	public void disableOthers(int index) {
		for (LegPanel legPanel : (Iterable<LegPanel>) legPanels) {
			// Each leg other than the one at index loses price editing and has its price cleared
			// to NaN.
			if (index != legPanels.indexOf(legPanel)) {
				legPanel.setPriceEnabled(false);
				legPanel.setPrice(Double.NaN);
			}
		}
	}

	public void enableAll() {
		for (LegPanel legPanel : (Iterable<LegPanel>) legPanels) {
			legPanel.setPriceEnabled(true);
		}
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// A null button means the call came from the superclass constructor, before the fields
		// were set.
		if (removeButton == null) {
			return;
		}
		try {
			removeButton.setFont(font);
			addButton.setFont(font);
			for (LegPanel legPanel : (Iterable<LegPanel>) legPanels) {
				legPanel.setFont(font);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "LegsContainer.setFont() - ");
		}
	}

	@Override
	public Font getFont() {
		return (FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
	}

	public boolean hasAllContracts() {
		// Returns true for an empty list; any leg without a contract makes it false.
		for (LegPanel legPanel : (Iterable<LegPanel>) legPanels) {
			if (legPanel.getContract() == null) {
				return false;
			}
		}
		return true;
	}

	public ObjectList getLegPanels() {
		return (legPanels);
	}
}
