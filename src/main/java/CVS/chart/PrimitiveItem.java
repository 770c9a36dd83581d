/*
 * A rounded rectangle item of a PrimitiveGroup that wraps a ChartSlot, with hover, press and click
 * handling and a tooltip that exists only while hovered. Tooltips are added to and removed from
 * the group's SlotHost, and release closes any open tooltip before dropping the model. Subclasses
 * hook in through paintContent, onClick and createTooltipText.
 */
package CVS.chart;

import app.chart.popup.ChartColors;
import CVS.LifecycleObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class PrimitiveItem extends LifecycleObject {

	final PrimitiveGroup group;

	private ChartSlot model;

	private Rectangle bounds;
	private Color fillColor;
	private Color borderColor;
	private Color selectedColor;

	private boolean visible;
	private boolean hovered;
	private boolean pressed;

	private ChartTooltip2 tooltip;

	public PrimitiveItem(PrimitiveGroup r, ChartSlot model) {
		super();
		Objects.requireNonNull(r);
		group = r;

		this.model = model;

		// fillColor is used normally, selectedColor while hovered and borderColor for the outline.
		fillColor = Color.ORANGE;
		borderColor = Color.BLACK;
		selectedColor = new Color(0xFFFFE600);

		// Starts as a 100 by 100 box at the origin until setLocation and setSize are called.
		bounds = new Rectangle(0, 0, 100, 100);

		visible = true;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		hideTooltip();
		model = null;
		super.release();
	}

	public ChartSlot getModel() {
		return model;
	}

	public int getX() {
		return bounds.x;
	}

	public int getY() {
		return bounds.y;
	}

	public int getWidth() {
		return bounds.width;
	}

	public int getHeight() {
		return bounds.height;
	}

	public void setLocation(int x, int y) {
		bounds.setLocation(x, y);
	}

	public void setSize(int width, int height) {
		bounds.setSize(width, height);
	}

	public void setVisible(boolean value) {
		this.visible = value;
	}

	public float measure(Graphics g2d) {
		// Reports the zoom of the group's SlotHost; the Graphics argument plays no part.
		return group.getOwner().getZoom();
	}

	public void paintExtra(Graphics g2d, float value) {
		// TO OVERRIDE
	}

	public final void paint(Graphics g2d, InteractionMode mode) {
		if (!visible)
			return;

		// SELECTION mode paints both fill and border in ChartColors.FOREGROUND regardless of
		// hover; other modes use the item's own colors.
		if (mode == InteractionMode.SELECTION)
			g2d.setColor(ChartColors.FOREGROUND);
		else
			g2d.setColor((hovered ? selectedColor : fillColor));

		g2d.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 4, 4);

		if (mode == InteractionMode.SELECTION)
			g2d.setColor(ChartColors.FOREGROUND);
		else
			g2d.setColor(borderColor);

		g2d.drawRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 4, 4);

		paintContent(g2d, mode);
	}

	protected void paintContent(Graphics g2d, InteractionMode mode) {
	}

	public boolean updateHover(int x, int y) {
		boolean wasHovered = hovered;

		// A hidden item that is still hovered gets checked, so it can leave the hover state and
		// close its tooltip once the pointer moves out.
		if (!visible && !wasHovered)
			return false;

		hovered = bounds.contains(x, y);

		// show/hide tooltip
		if (!wasHovered && hovered)
			showTooltip();
		else if (wasHovered && !hovered)
			hideTooltip();

		return hovered;
	}

	public boolean clearHover() {
		if (hovered) {
			hovered = false;
			hideTooltip();
			return true;
		}

		return false;
	}

	public boolean clickAt(int x, int y) {
		if (!visible)
			return false;

		boolean selected = bounds.contains(x, y);

		if (selected) {
			onClick();
		}

		return selected;
	}

	public boolean isPressed() {
		return pressed;
	}

	public boolean press(int x, int y) {
		if (!visible)
			return false;

		boolean selected = bounds.contains(x, y);

		if (selected != pressed) {
			// A pressed item shifts 1px down and right, only once. releasePress, or a press
			// outside the item, undoes it.
			int d = selected ? 1 : -1;
			setLocation(getX() + d, getY() + d);
		}
		this.pressed = selected;

		return selected;
	}

	public boolean releasePress(int x, int y) {
		// Undoes the 1px shift only while a press is held; the coordinates are ignored.
		if (!pressed)
			return false;

		this.pressed = false;

		setLocation(getX() - 1, getY() - 1);

		return true;
	}

	protected void onClick() {
	}

	protected String createTooltipText() {
		return "Tooltip";
	}

	protected void showTooltip() {
		// The previous tooltip is removed first, so at most one is registered with the host.
		hideTooltip();

		tooltip = new ChartTooltip2(createTooltipText());
		// The anchor is taken from the bounds at show time and is not updated here when the item
		// moves.
		tooltip.setAnchorBounds(bounds.x, bounds.y, bounds.width, bounds.height);

		SlotHost z = group.getOwner();
		if (z != null) {
			z.addListener(tooltip);
		}
	}

	protected void hideTooltip() {
		// Does nothing without a tooltip; when the host is gone the tooltip is still released and
		// cleared.
		if (tooltip != null) {
			SlotHost z = group.getOwner();
			if (z != null) {
				z.removeListener(tooltip);
			}

			tooltip.release();
			tooltip = null;
		}
	}
}
