package CVS.chart;

import CVS.charts.primitives.ChartView;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Objects;

/**
 * Carries out, for a ChartPrimitivesManager, the commands of its primitives pad (select, delete,
 * properties) and the clicks and releases that its panels' primitive holders report. A group id
 * is the name of a holder, a label id the id of a primitive inside it.
 */
class PrimitiveNameListener implements ChartView {

	final ChartPrimitivesManager owner;

	PrimitiveNameListener(ChartPrimitivesManager owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void deleteSelected() {
		owner.deleteSelectedPrimitive();
	}

	@Override
	public void deleteAll() {
		owner.eraseAll();
	}

	/**
	 * Selects the primitive in its holder; unselecting clears the holder's selection.
	 */
	@Override
	public void select(String groupId, String labelId, boolean selected) {
		ItemRef holder = owner.findPrimitive(groupId);
		if (holder == null) {
			return;
		}
		holder.primitive.selectPrimitive(selected ? labelId : null);
		repaint();
	}

	@Override
	public void showProperties(String groupId, String labelId) {
		ItemRef holder = owner.findPrimitive(groupId);
		if (holder != null) {
			holder.primitive.openPrimitiveEditor(labelId);
		}
	}

	/**
	 * One primitive is selected across all panels: a click in one holder clears the selection of
	 * the others.
	 */
	@Override
	public void primitiveClicked(String key, String id, boolean flag) {
		for (ItemRef holder : (Iterable<ItemRef>) owner.primitives) {
			if (holder != null && !holder.name.equals(key)) {
				holder.primitive.selectPrimitive(null);
			}
		}
		repaint();
	}

	/**
	 * A primitive was moved or reshaped: the manager's change listeners are told.
	 */
	@Override
	public void primitiveReleased(String key, String id) {
		owner.fireChange(id, key, true);
	}

	@Override
	public void repaintArea(int x, int y, int w, int h) {
		Component component = owner.container == null ? null : owner.container.getComponent();
		if (component != null) {
			component.repaint(x, y, w, h);
		}
	}

	@Override
	public Rectangle getChartBounds() {
		Component component = owner.container == null ? null : owner.container.getComponent();
		return component == null ? new Rectangle() : component.getBounds();
	}

	/**
	 * A primitive was renamed: the pad's entry is renamed with it.
	 */
	void onRename(String oldName, String newName, boolean notify) {
		if (notify) {
			owner.primitivesView.removePrimitive(oldName, newName);
		}
	}

	private void repaint() {
		Component component = owner.container == null ? null : owner.container.getComponent();
		if (component != null) {
			component.repaint();
		}
	}
}
