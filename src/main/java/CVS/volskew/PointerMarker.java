/*
 * Draws a small triangular pointer at a chart position, and while the mouse is over it, a yellow
 * raised box with the label above the tip. setPosition stores a 7×7 hit box centred on the given
 * x. paint rebuilds the tip from that box, and updateSelected decides whether the label box is
 * shown. A position and a label must be set before painting, since paint reads both.
 */
package CVS.volskew;

import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

public class PointerMarker {
	
	/**
	 * Hit area of the pointer; its x sits three pixels left of the tip so the 7-pixel width is
	 * centred on it.
	 */
	private Rectangle bounds = new Rectangle();
	
	private String label;
	
	private boolean selected = false;
	
	public void clearBounds() {
		bounds = null;
	}
	
	public void setPosition(int x, int y) {
		// For example, setPosition(50, 20) gives a box covering x 47 to 53 and y 20 to 26, and
		// paint gets tip x 50 back by adding 3.
		bounds.x = x - 3;
		bounds.y = y;
		bounds.width = 7;
		bounds.height = 7;
	}
	
	public int getX() {
		return bounds.x;
	}
	
	public int getY() {
		return bounds.y;
	}
	
	public void paint(Graphics graphics) {
		int pointer_x = getX() + 3;
		int pointer_y = getY();
		FontMetrics fm = graphics.getFontMetrics();
		int label_width = fm.stringWidth(label.trim());
		int label_x_pad = 3;
		int label_y_pad = 2;
		int label_height = fm.getHeight() + label_y_pad;
		
		graphics.setColor(Color.BLACK);
		// Seven lines fan out from the tip to the points x-3 through x+3 seven pixels lower, which
		// fills a triangle with its apex at the tip.
		graphics.drawLine(pointer_x, pointer_y, pointer_x + 1, pointer_y + 7);
		graphics.drawLine(pointer_x, pointer_y, pointer_x + 2, pointer_y + 7);
		graphics.drawLine(pointer_x, pointer_y, pointer_x + 3, pointer_y + 7);
		graphics.drawLine(pointer_x, pointer_y, pointer_x, pointer_y + 7);
		graphics.drawLine(pointer_x, pointer_y, pointer_x - 1, pointer_y + 7);
		graphics.drawLine(pointer_x, pointer_y, pointer_x - 2, pointer_y + 7);
		graphics.drawLine(pointer_x, pointer_y, pointer_x - 3, pointer_y + 7);
		
		// The label box's top sits label_height above the tip, and its width is the trimmed label
		// width plus three pixels on each side.
		if (selected) {
			graphics.setColor(Color.YELLOW);		
			graphics.fill3DRect(pointer_x - label_x_pad, pointer_y - label_height, label_width + (2 * label_x_pad), fm.getAscent() + label_x_pad, true);
			graphics.setColor(Color.BLACK);
			graphics.draw3DRect(pointer_x - label_x_pad, pointer_y - label_height, label_width + (2 * label_x_pad), fm.getAscent() + label_x_pad, true);
			
			Graphics2D g2d = (Graphics2D) graphics;
			RenderingHintsCache cache = RenderingHintsCache.getInstance();
			// The current hints are saved and restored so the desktop text hints apply only while
			// the label string is drawn.
			Map old = cache.getHints(g2d);
			cache.setHints(g2d, cache.getDesktopHints());

			graphics.drawString(getLabel(), pointer_x, pointer_y - 5);
			cache.setHints(g2d, old);
		}
		
	}
	
	public boolean updateSelected(int mouseX, int mouseY) {
		boolean wasSelected = selected;
		// Returns true only when the selection flips, so callers repaint only on a change.
		selected = bounds.contains(mouseX, mouseY);
		
		if (wasSelected != selected)
			return true;
		
		return false;
	}
	
	/**
	 * The coordinates are not read; any selection is dropped, and the result is true only if there
	 * was one.
	 */
	public boolean clearSelection(int mouseX, int mouseY) {
		if (selected) {
			selected = false;
			return true;
		}
		
		return false;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
