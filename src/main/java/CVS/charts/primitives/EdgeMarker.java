/*
 * Draws a small arrow outside one edge of the owner renderer's type bounds, pointing in at the
 * box. SelectionDragger picks the side and anchor before each draw; an UNDEFINED side draws
 * nothing. Upper and lower arrows use only the anchor's x, and left and right arrows use only its
 * y. Each routine first paints a filled wedge and a 10-pixel stem in the fill or foreground
 * colour, then outlines a triangle and a short shaft in the border colour.
 */
package CVS.charts.primitives;

import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

class EdgeMarker {
	private MarkerSide side;
	private Point anchor;
	private Color fillColor;
	private Color borderColor;
	/**
	 * Package-visible so each draw routine can read owner.renderer's current bounds; the
	 * constructor rejects null.
	 */
	final SelectionDragger owner;

	EdgeMarker(SelectionDragger owner) {
		super();
		if (owner == null)
			throw new NullPointerException();
		this.owner = owner;
		this.anchor = new Point();
		fillColor = Color.WHITE;
		borderColor = Color.DARK_GRAY;
		// Starting UNDEFINED keeps draw a no-op until setSide chooses an edge.
		side = MarkerSide.UNDEFINED;
	}

	void setSide(MarkerSide side) {
		this.side = side;
	}

	MarkerSide getSide() {
		return side;
	}

	void setAnchor(int x, int y) {
		anchor.setLocation(x, y);
	}

	void draw(Graphics g, InteractionMode mode) {
		if (side.compareTo(MarkerSide.UNDEFINED) == 0)
			return;
		if (side.compareTo(MarkerSide.UPPER) == 0)
			drawUpper(g, mode);
		else if (side.compareTo(MarkerSide.LOWER) == 0)
			drawLower(g, mode);
		else if (side.compareTo(MarkerSide.LEFT) == 0)
			drawLeft(g, mode);
		else if (side.compareTo(MarkerSide.RIGHT) == 0)
			drawRight(g, mode);
	}

	private void drawUpper(Graphics g, InteractionMode mode) {
		int h = 0;
		int w = 0;
		// Bounds are fetched on every draw so the arrow follows the renderer; with no bounds
		// nothing is drawn.
		Rectangle r = owner.renderer.getTypeBounds();
		if (r == null)
			return;
		int x = (int) anchor.getX();
		// The wedge tip sits 2 pixels above the top edge, at the anchor's x.
		int y = r.y - (2);
		if (mode == InteractionMode.SELECTION) {
			// In SELECTION mode the fill uses the shared foreground colour instead of the white
			// fill colour.
			g.setColor(ChartColors.FOREGROUND);
		} else {
			g.setColor(fillColor);
		}
		// Rows i = 0..3 step one pixel further from the box and grow to widths 1, 3, 5 and 7
		// pixels, giving a solid triangle whose tip faces the box.
		for (int i = 0; i < 4; i++) {
			g.drawLine(x - i, y - i, x + i, y - i);
		}
		g.drawLine(x, y, x, y - 10);
		w = x;
		// The outline tip sits one pixel closer to the box than the fill. Its base is 5 pixels
		// beyond the tip, and a 3-pixel-wide shaft reaches about 11 pixels out.
		h = r.y - (1);
		g.setColor(borderColor);
		g.drawLine(w, h, w - (5), h - (5));
		g.drawLine(w, h, w + (5), h - (5));
		g.drawLine(w - (5), h - (5), w + (5), h - (5));
		g.drawLine(w - 1, h - 5 - 1, w - 1, h - 10 - 1);
		g.drawLine(w + 1, h - 5 - 1, w + 1, h - 10 - 1);
		g.drawLine(w - 1, h - 10 - 1, w + 1, h - 10 - 1);
	}

	private void drawLower(Graphics g, InteractionMode mode) {
		int h = 0;
		int w = 0;
		Rectangle r = owner.renderer.getTypeBounds();
		if (r == null)
			return;
		int x = (int) anchor.getX();
		// Mirrors the upper arrow: the tip is 2 pixels below the bottom edge, and the rows grow
		// downward.
		int y = r.y + r.height + (2);
		if (mode == InteractionMode.SELECTION) {
			g.setColor(ChartColors.FOREGROUND);
		} else {
			g.setColor(fillColor);

		}
		for (int i = 0; i < 4; i++) {
			g.drawLine(x - i, y + i, x + i, y + i);
		}
		g.drawLine(x, y, x, y + 10);
		w = x;
		h = r.y + r.height + (1);
		g.setColor(borderColor);
		g.drawLine(w, h, w - (5), h + (5));
		g.drawLine(w, h, w + (5), h + (5));
		g.drawLine(w - (5), h + (5), w + (5), h + (5));
		g.drawLine(w - 1, h + 5 + 1, w - 1, h + 10 + 1);
		g.drawLine(w + 1, h + 5 + 1, w + 1, h + 10 + 1);
		g.drawLine(w - 1, h + 10 + 1, w + 1, h + 10 + 1);
	}

	private void drawRight(Graphics g, InteractionMode mode) {
		int h = 0;
		int w = 0;
		Rectangle r = owner.renderer.getTypeBounds();
		if (r == null)
			return;
		// The x position is fixed 2 pixels right of the box; only the anchor's y is used.
		int x = r.x + r.width + (2);
		int y = (int) anchor.getY();
		if (mode == InteractionMode.SELECTION) {
			g.setColor(ChartColors.FOREGROUND);
		} else {
			g.setColor(fillColor);
		}
		for (int i = 0; i < 4; i++) {
			// Vertical lines of heights 1, 3, 5 and 7 stepping rightward form the wedge.
			g.drawLine(x + i, y - i, x + i, y + i);
		}
		g.drawLine(x, y, x + 10, y);
		w = r.x + r.width + (1);
		h = y;
		g.setColor(borderColor);
		g.drawLine(w, h, w + (5), h + (5));
		g.drawLine(w, h, w + (5), h - (5));
		g.drawLine(w + (5), h + (5), w + (5), h - (5));
		g.drawLine(w + 5 + 1, h + 1, w + 10 + 1, h + 1);
		g.drawLine(w + 5 + 1, h - 1, w + 10 + 1, h - 1);
		g.drawLine(w + 10 + 1, h - 1, w + 10 + 1, h + 1);
	}

	private void drawLeft(Graphics g, InteractionMode mode) {
		int h = 0;
		int w = 0;
		Rectangle r = owner.renderer.getTypeBounds();
		if (r == null)
			return;
		// The left tip sits 3 pixels out, one more than on the other sides, and its outline starts
		// at r.x - 2.
		int x = r.x - (3);
		int y = (int) anchor.getY();
		if (mode == InteractionMode.SELECTION) {
			g.setColor(ChartColors.FOREGROUND);
		} else {
			g.setColor(fillColor);
			
		}
		for (int i = 0; i < 4; i++) {
			g.drawLine(x - i, y - i, x - i, y + i);
		}
		g.drawLine(x, y, x - 10, y);
		w = r.x - (2);
		h = y;
		g.setColor(borderColor);
		g.drawLine(w, h, w - (5), h - (5));
		g.drawLine(w, h, w - (5), h + (5));
		g.drawLine(w - (5), h - (5), w - (5), h + (5));
		g.drawLine(w - 5 - 1, h - 1, w - 10 - 1, h - 1);
		g.drawLine(w - 5 - 1, h + 1, w - 10 - 1, h + 1);
		g.drawLine(w - 10 - 1, h - 1, w - 10 - 1, h + 1);
	}
}
