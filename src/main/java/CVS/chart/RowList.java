/*
 * Owns the chart area's ScrollControl rows, one per unique name, each added to the panel as a box,
 * set to the row font and given the list's ChartGroups copy as label provider. release frees every
 * row and then the groups copy before the base release.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Objects;

class RowList extends LifecycleObject {
	private ObjectList rows = new ObjectList();
	private Font font;
	private ChartGroups painter;
	final ChartArea panel;

	RowList(ChartArea panel, Font font) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
		this.font = font;
	}

	@Override
	protected void release() {
		if(isReleased2()) return;
		clearRows();
		if(painter != null) painter.releaseGroups();
		painter = null;
		super.release();
	}

	final void clearRows() {
		Iterator iter = rows.iterator();
		while(iter.hasNext()) {
			ScrollControl row = (ScrollControl)iter.next();
			row.release();
		}
		rows.clear();
	}

	public void setPainter(ChartGroups painter) {
		// The groups object is created once from the panel and afterwards refilled by copying, so
		// rows already holding it as provider see the new groups.
		if(this.painter == null) this.painter = panel.createChartGroups();
		this.painter.copyGroupsFrom(painter);
	}

	private void addRow(String name) {
		// Names are unique: adding an existing name does nothing, found by a linear scan of row
		// keys.
		if(hasRow(name)) return;
		ScrollControl label = new ScrollControl(panel.chartSettings, name, panel);
		label.setFont(font);
		label.setLabelProvider(painter);
		rows.add(label);
		panel.addBox(label);
	}

	private void updateRow(int i, Rectangle bounds) {
		// An index outside 0..size-1 is ignored.
		if(i >= rows.size() || i < 0) return;
		ScrollControl row = (ScrollControl)rows.get(i);
		row.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	private void applyStyle(ChartSettings2 settings) {
		Iterator iter = rows.iterator();
		while(iter.hasNext()) {
			ScrollControl row = (ScrollControl)iter.next();
			row.applySettings(settings);
		}
	}

	private void paintRows(Graphics target, InteractionMode mode) {
		for(int i = 0; i < rows.size(); i++) {
			ScrollControl hit = (ScrollControl)rows.get(i);
			if(hit.isReleased()) hit.paint(target, mode);
		}
	}

	private boolean hasRow(String name) {
		Iterator iter = rows.iterator();
		while(iter.hasNext()) {
			ScrollControl hit = (ScrollControl)iter.next();
			if(hit.getKey().equals(name)) return true;
		}
		return false;
	}

}
