/*
 * Draws the last tab of the pane as a bare icon with a rounded hover or press highlight, in place
 * of the usual tab background and border. The mouse handlers test the pointer against that last
 * tab's rectangle and store the highlight colour in currentColor. They repaint the pane only when
 * that colour changes, and paintIcon reads it on the next paint.
 */
package CVS.news.tabs;

import CVS.ComponentsV2.tabs.TabBorderPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;

public class AddTabHoverUI extends TabBorderPainter implements MouseListener, MouseMotionListener {

	private static final Color HOVER_COLOR = new Color(230, 230, 230);
	private static final Color PRESSED_COLOR = new Color(210, 210, 210);

	/**
	 * Highlight colour for the last tab, or null while the pointer is outside it, in which case no
	 * patch is drawn.
	 */
	private Color currentColor;
	
	@Override
	protected void paintIcon(Graphics g, int tabPlacement, int tabIndex, Icon icon, Rectangle r, boolean isSelected) {
		if (currentColor != null) {
			if (tabIndex == tabRects.length - 1) {
				g.setColor(currentColor);
				int arc = 2;

				// The patch reaches 3 px beyond the icon on the left and right and 5 px above and
				// below it. For example, a 16x16 icon at (10,4) gets a 22x26 patch at (7,-1).
				g.fillRoundRect(r.x - 3, r.y - 5, r.width + 6, r.height + 10, arc, arc);
			}
		}
		super.paintIcon(g, tabPlacement, tabIndex, icon, r, isSelected);
	}

	@Override
	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
		// Skipping the background here, and the border below, leaves only the icon and its
		// highlight on the last tab.
		if (tabIndex == tabRects.length - 1) {
			return;
		}

		super.paintTabBackground(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
	}

	@Override
	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
		if (tabIndex == tabRects.length - 1) {
			return;
		}

		super.paintTabBorder(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
	}

	@Override
	public void mouseDragged(MouseEvent e) {

	}

	@Override
	public void mouseMoved(MouseEvent e) {
		updateHover(e, HOVER_COLOR);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		updateHover(e, PRESSED_COLOR);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		updateHover(e, HOVER_COLOR);
	}

	private void updateHover(MouseEvent e, Color color) {
		Color oldColor = currentColor;
		if (tabRects[tabRects.length-1].contains(e.getPoint())) {
			currentColor = color;
		} else {
			currentColor = null;
		}
		// Comparing references is enough because only the two constants or null are ever stored.
		// Repainting only on a change avoids a repaint on every mouse move.
		if (oldColor != currentColor) {
			pane.repaint();
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Clears the highlight and repaints so the patch is removed at once.
		if (currentColor != null) {
			currentColor = null;
			pane.repaint();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}
}
