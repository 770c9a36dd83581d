/*
 * Drop-down control for choosing an existing linked group. It paints the current group's colour as
 * a square, plus a downward arrow when more than one group exists, and clicks toggle a GroupPopup.
 * The popup's swatches report through onSwatchChosen, which switches the current group, repaints
 * and closes the popup.
 */
package CVS.M.frame.group;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectListView;
import CVS.M.linked.LinkedGroup;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class GroupSelector	extends ComponentPanel implements SwatchListener, MouseListener {

	private LinkedGroup group;
	private ObjectListView model;
	private GroupPopup popup;
	private Color fillColor;
	private Color borderColor;

	public GroupSelector(ObjectListView model)
	{
		this.model = model;
		// 20 leaves room for the arrow painted between x 12 and 18; with one group only the
		// 10-pixel square is needed.
		this.moveBy((model.size() > 1) ? 20 : 10, 11);

		// Starts on the first group; an empty model fails here, which is why selectGroupForSlave
		// checks for it first.
		this.group = (LinkedGroup)model.first();
		this.fillColor = this.group.getColor();
		this.borderColor = Color.LIGHT_GRAY;

		this.addMouseListener(this);
	}

	@Override
	public void dispose()
	{
		if (this.canClose())
			return;

		if (this.popup != null) {
			this.popup.dispose();
			this.popup = null;
		}

		this.removeMouseListener(this);

		this.model = null;

		super.dispose();
	}

	public LinkedGroup getGroup()
	{
		return this.group;
	}

	@Override
	public void mouseClicked(MouseEvent event)
	{
		// A click while the popup is open only closes it; with a single group no popup is ever
		// opened.
		if (this.popup != null) {
			this.popup.dispose();
			this.popup = null;
		}
		else if (this.model.size() > 1) {
			this.popup = new GroupPopup(this, this, this.model);

			Point location = this.getLocationOnScreen();
			// The popup opens 3 pixels left of and 1 pixel below the control: at screen (40, 60)
			// with height 11, it opens at (37, 72).
			int x = location.x - 3;
			int y = location.y + this.getHeight() + 1;
			this.popup.showAtXY(this, x, y);
		}
	}

	@Override
	public void mousePressed(MouseEvent event)
	{
	}

	@Override
	public void mouseReleased(MouseEvent event)
	{
	}

	@Override
	public void mouseEntered(MouseEvent event)
	{
		// Hover feedback is tied to the same more-than-one condition as the popup and the arrow.
		if (this.model.size() > 1) {
			this.borderColor = Color.DARK_GRAY;
			this.repaint();
		}
	}

	@Override
	public void mouseExited(MouseEvent event)
	{
		if (this.model.size() > 1) {
			this.borderColor = Color.LIGHT_GRAY;
			this.repaint();
		}
	}

	@Override
	public void onSwatchChosen(LinkedGroup group)
	{
		// This becomes the value AddSlaveDialog returns from getSelectedGroup.
		this.group = group;
		this.fillColor = this.group.getColor();

		this.repaint();

		if (this.popup != null) {
			this.popup.dispose();
			this.popup = null;
		}
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		g.setColor(this.fillColor);
		// Fill spans 9 by 9 pixels, and the outline drawn afterwards spans 10 by 10 around it.
		g.fillRect(0, 0, 9, 9);

		g.setColor(this.borderColor);
		g.drawRect(0, 0, 9, 9);

		// Drop-down arrow when there is more than one choice
		if (this.model.size() > 1) {
			// Four rows, 1, 3, 5 and 7 pixels wide from bottom to top, centred on x 15, make a
			// down-pointing arrow.
			g.drawLine(15, 7, 15, 7);
			g.drawLine(14, 6, 16, 6);
			g.drawLine(13, 5, 17, 5);
			g.drawLine(12, 4, 18, 4);
		}
	}

}
