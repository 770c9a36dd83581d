/*
 * Scroll button with the command "down". Its arrow is five horizontal lines that narrow toward the
 * bottom.
 */
package CVS.ComponentsV2.scroll;

import CVS.util.ErrorReporter;

import java.awt.Graphics;

public class ScrollDownButton extends ScrollButton {

	public ScrollDownButton() {
		super("down");
	}

	@Override
	protected void paintArrow(Graphics g, int dx, int dy) {
		try {
			g.setColor(getForeground());

			int cx = getWidth() >> 1;
			int cy = getHeight() >> 1;

			int hei = 5;
			
			int tip = cy - (hei >> 1);
			
			for(int i = 0; i < hei; i++) {
				int cur = tip + i;
				// Row widths are 9, 7, 5, 3 and 1 from the top. With cx=10 and cy=7, the top row
				// spans x 6 to 15 at y 5, and the tip sits at y 9.
				int len = ((hei - i) << 1) - 1;
				int lx = (cx - (len >> 1)) + dx;
				int rx = lx + len;
				cur += dy;
				g.drawLine(lx, cur, rx, cur);
			}
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "List - scroll down button - paint image");
		}
	}

}
