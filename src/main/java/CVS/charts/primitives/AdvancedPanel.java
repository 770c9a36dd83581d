package CVS.charts.primitives;

import CVS.chart.gann.AbstractPrimitive;
import CVS.chart.gann.PenTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the items of a chart's primitive popup menu: erase, erase all, preferences and edit.
 */
class AdvancedPanel implements ActionListener {
	private final ChartRefresher owner;

	AdvancedPanel(ChartRefresher owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		ChartView view = owner.view;
		if (view == null) {
			return;
		}
		if (source == owner.eraseItem) {
			view.deleteSelected();
		} else if (source == owner.eraseAllItem) {
			view.deleteAll();
		} else if (source == owner.preferencesItem) {
			AbstractPrimitive primitive = owner.getActivePrimitive();
			if (primitive != null) {
				view.showProperties(owner.key, primitive.getName());
			}
		} else if (source == owner.editItem) {
			// The Edit item is shown only for pen tool drawings.
			AbstractPrimitive primitive = owner.getActivePrimitive();
			if (primitive instanceof PenTool) {
				((PenTool) primitive).beginEdit();
				owner.getComponent().repaint();
			}
		}
	}
}
