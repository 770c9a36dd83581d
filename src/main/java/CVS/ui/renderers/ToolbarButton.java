/*
 * A label that stands in for a BaseButton inside a renderer cell. It takes its size from the
 * button model, paints the model over its own background, and forwards enabled, pressed, hover and
 * selection state to the model. Click hit-testing converts an event point into the model's local
 * coordinates.
 */
package CVS.ui.renderers;

import CVS.ui.table.renderer.button.BaseButton;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class ToolbarButton extends JLabel {

	private final BaseButton model;
	private final String key;

	public ToolbarButton(String key, BaseButton model) {
		super();

		this.key = key;
		this.model = model;

		setHorizontalAlignment(CENTER);
		setOpaque(true);

		Dimension dimension = model.getSize();
		setPreferredSize(dimension);
		setMinimumSize(dimension);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		model.paint(g, getBounds());
	}

	public String getKey() {
		return key;
	}
	
	public boolean containsPoint(MouseEvent me, Rectangle topLeft) {
		if(!isEnabled()) return false;
		
		final Point point = me.getPoint();
		final Rectangle bounds  = getBounds();
		// Example: an event at (150, 40), a cell top-left of (100, 20) and label bounds at (30, 5)
		// give the model point (20, 15).
		final int relativeX = point.x - topLeft.x - bounds.x;
		final int relativeY = point.y - topLeft.y - bounds.y;
		return model.contains(relativeX, relativeY);
	}

	public void setSelected(boolean selected) {
		model.setPressed(selected);
	}

	public boolean isHighlighted() {
		return model.isSelected();	
	}
	
	public int getBadgeCount() {
		return model.getIndex();
	}
	
	public void setBadge(boolean selected, int index) {
		model.setSelection(selected, index);
	}
	
	public void setVisibleFlag(boolean visible) {
		model.setHover(visible);
	}
	
	public boolean hasFlag(int row) {
		return model.hasKey(row);
	}
	
	@Override
	public void setFont(Font f) {
		super.setFont(f);
		
		// setFont can run from the JLabel constructor before model is assigned, so the model is
		// skipped in that case.
		if(model == null) return;
		
		model.setFont(f, this);
		
		Dimension dimension = model.getSize();
		// Once the font has changed the model's size, all three sizes are pinned to it so
		// BoxLayout neither grows nor shrinks the button.
		setMaximumSize(dimension);
		setPreferredSize(dimension);
		setMinimumSize(dimension);
	}
	
	@Override
	public void setEnabled(boolean flag) {
		// Guards against a call made before model is assigned, in the same way as setFont.
		if (model != null) 
			model.setEnabled(flag);

		super.setEnabled(flag);
	}
}
