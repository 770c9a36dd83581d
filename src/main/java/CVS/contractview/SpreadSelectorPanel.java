/*
 * Wraps a text combo box that lists spread entries for one security and tells
 * SpreadChangeListeners which from, to and root the chosen entry holds. setSpread starts a
 * ChainLoadTask that receives the combo's model and the filter. Combo changes travel through
 * SelectorItemAdapter to fireSpreadChanged. setFont resizes both the combo and the panel from the
 * font's metrics.
 */
package CVS.contractview;

import CVS.contract.Contract;
import CVS.contract.OptionRoot;
import CVS.contract.Security;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

class SpreadSelectorPanel extends CVS.ComponentsV2.ComponentPanel {

	private CVS.ComponentsV2.TextComboBox combo;
	SpreadFilter owner;
	private CVS.collections.ObjectList listeners;

	private SelectorItemAdapter itemListener;
	private ComboEntryModel model;
	private Security spread;

	public SpreadSelectorPanel(SpreadFilter filter) {
		this.owner = filter;

		// create combo
		combo = new CVS.ComponentsV2.TextComboBox("");

		// load combo
		model = new ComboEntryModel(this);
		combo.setModel(model);
		itemListener = new SelectorItemAdapter(this);
		combo.addComboListener(itemListener);

		// create listeners
		listeners = new CVS.collections.ObjectList(1);

		// default to standard height
		moveBy(250, 20);
		setLayout(new BorderLayout());
		this.add(combo, BorderLayout.CENTER);
	}

	@Override
	public void destroy() {
		// Returns early without teardown when canClose() reports true; otherwise the listeners,
		// the combo hook, the model and the combo are released in that order.
		if (canClose()) {
			return;
		}
		// release listeners
		listeners.release();

		// remove me
		combo.removeComboListener(itemListener);
		itemListener = null;

		// clean model
		model.clear();
		combo.dispose();
		spread = null;
		// finish as object
		super.destroy();
	}

	public void setSpread(Security spread) {
		// Stores the security and starts the chain load task with the model and filter; this
		// method does not fill the model itself.
		this.spread = spread;
		new ChainLoadTask(this, spread, model, this.owner).runWorkOnThread();
	}

	public CVS.collections.ObjectList getEntries() {
		// Returns a new list holding each entry's from contract and skipping null entries, so it
		// can be shorter than the model.
		CVS.collections.ObjectList arr = new CVS.collections.ObjectList(model.getSize());
		for (int i = 0; i < model.getSize(); i++) {
			// return items
			ComboEntry c = model.getEntry(i);
			if (c != null) {
				arr.add(c.getFrom());
			}
		}

		return arr;
	}

	public void addListener(SpreadChangeListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(SpreadChangeListener listener) {
		this.listeners.removeIdentity(listener);
	}

	final void fireSpreadChanged(Contract near, Contract far, OptionRoot type) {
		for (int i = 0; i < listeners.size(); i++) {
			SpreadChangeListener liss = (SpreadChangeListener) listeners.get(i);
			liss.onSpreadChanged(near, far, type);
		}
	}

	@Override
	public void setFont(Font font) {
		// update main font
		super.setFont(font);
		FontMetrics mt = CVS.ComponentsV2.FallbackFont.getMetrics(font);
		// The width fits fifteen 'W' characters plus 35 pixels and the height is the line height
		// plus 6; with a 10-pixel 'W' and a 14-pixel line height the size is 185 by 20.
		int cx = mt.charWidth('W') * 15 + 35;
		int cy = mt.getHeight() + 6;

		// for desired layout
		if (combo != null) {
			combo.setFont(font);
			combo.applySize(cx, cy);
		}
		// update for bounds
		moveBy(cx, cy);
	}
}
