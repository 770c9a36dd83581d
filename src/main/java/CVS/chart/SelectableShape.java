/*
 * A rounded rectangle with hover, pressed and selected states, painted in a color picked by state
 * and showing a tooltip through a TooltipHost2 while hovered. Tooltip creation and removal, and
 * the clearing of host in release, are not run inline but handed to the context registered as
 * "QCC2", so they take effect when that context runs them. Subclasses adjust drawing, press
 * handling and tooltip text through paintContent, onPressed, createTooltipText and createTooltip.
 */
package CVS.chart;

import app.chart.popup.ChartColors;
import CVS.LifecycleObject;
import CVS.util.ContextRegistry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Rounded shape with hover, selection and press states that shows a tooltip while hovered.
 *
 */

public class SelectableShape extends LifecycleObject {

	private TooltipHost2 host;

	private Rectangle bounds;
	private Color fillColor;
	private Color borderColor;
	private Color selectedColor;
	private Color activeColor;

	private boolean visible;
	private boolean hovered;
	private boolean pressed;
	private boolean selected;

	private ChartTooltip2 tooltip;

	public SelectableShape(TooltipHost2 host) {
		this.host = host;

		fillColor = Color.ORANGE.darker();
		borderColor = Color.BLACK;
		selectedColor = new Color(0xFFFFE600);
		// activeColor is the same Color as selectedColor, so selected and hovered shapes paint
		// alike.
		activeColor = selectedColor;

		bounds = new Rectangle(0, 0, 100, 100);

		visible = true;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		// hovered is cleared at once, while tooltip removal and dropping host are queued together
		// so the removal still sees the host.
		hovered = false;
		ContextRegistry.getOrCreateInstance().getContext("QCC2").execute(() -> {
			removeTooltip();
			host = null;
		});

		super.release();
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

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean value) {
		this.visible = value;
	}

	public final void paint(Graphics g2d, InteractionMode mode) {
		if (!visible)
			return;

		// Fill priority is SELECTION mode, then hover, then selected, then the plain fill; a
		// hovered, selected shape in normal mode uses selectedColor.
		if (mode == InteractionMode.SELECTION)
			g2d.setColor(ChartColors.FOREGROUND);
		else if (hovered) {
			g2d.setColor(selectedColor);
		} else if (selected) {
			g2d.setColor(activeColor);
		} else
			g2d.setColor(fillColor);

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

	public boolean isHovered() {
		return hovered;
	}

	public void setSelected(boolean value) {
		this.selected = value;
	}

	public boolean updateHover(int x, int y) {
		boolean wasHovered = hovered;

		if (!visible && !wasHovered)
			return false;

		// A hidden shape is never hovered, so hiding it and moving the pointer ends the hover and
		// queues tooltip removal.
		hovered = visible && bounds.contains(x, y);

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

	public boolean pressAt(int x, int y) {
		if (!visible)
			return false;

		// The local selected shadows the field; pressAt only tests bounds and fires onPressed,
		// leaving the selected and pressed fields unchanged.
		boolean selected = bounds.contains(x, y);

		if (selected) {
			onPressed();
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
		// pressed follows the last press position, and only a press inside shifts the shape 1px
		// right and down, which releasePress reverses.
		this.pressed = selected;

		if (pressed) {
			setLocation(getX() + 1, getY() + 1);
		}

		return selected;
	}

	public boolean releasePress(int x, int y) {
		if (!pressed)
			return false;

		this.pressed = false;

		setLocation(getX() - 1, getY() - 1);

		return true;
	}

	protected void onPressed() {
	}

	protected String createTooltipText() {
		return "Tooltip";
	}

	// tooltip changes are queued instead of being applied directly
	protected void showTooltip() {
		ContextRegistry.getOrCreateInstance().getContext("QCC2").execute(() -> refreshTooltip());
	}

	protected void hideTooltip() {
		ContextRegistry.getOrCreateInstance().getContext("QCC2").execute(() -> removeTooltip());
	}

	private void refreshTooltip() {
		// Runs on the queued context: any old tooltip is removed first, and a null text from
		// createTooltipText leaves no tooltip at all.
		removeTooltip();

		String text = createTooltipText();
		if (text == null)
			return;

		tooltip = createTooltip(text);

		// host is read once into a local, so the null check and the call use the same reference.
		TooltipHost2 host = this.host;
		if (host != null) {
			host.addTooltip(tooltip);
		}
	}

	private void removeTooltip() {
		if (tooltip != null) {
			TooltipHost2 host = this.host;
			if (host != null) {
				host.removeTooltip(tooltip);
			}

			tooltip.release();
			tooltip = null;
		}
	}

	public TooltipHost2 getHost() {
		return host;
	}

	protected ChartTooltip2 createTooltip(String text) {
		ChartTooltip2 tooltip = new ChartTooltip2(text);
		// The tooltip is anchored to the shape's bounds at the moment it is built.
		tooltip.setAnchorBounds(bounds.x, bounds.y, bounds.width, bounds.height);

		return tooltip;
	}
}
