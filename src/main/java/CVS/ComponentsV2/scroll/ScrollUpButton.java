/*
 * Scroll button with the command "up". Its arrow is five horizontal lines that widen toward the
 * bottom.
 */
package CVS.ComponentsV2.scroll;

import CVS.util.ErrorReporter;

import java.awt.Graphics;

public class ScrollUpButton extends ScrollButton {

	public ScrollUpButton() {
		super("up");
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
				// Row widths are 1, 3, 5, 7 and 9 from the top. With cx=10 and cy=7, the tip sits
				// at y 5 and the widest row spans x 6 to 15 at y 9.
				int len = ((i + 1) << 1) - 1;
				int lx = (cx - (len >> 1)) + dx;
				int rx = lx + len;
				cur += dy;
				g.drawLine(lx, cur, rx, cur);
			}
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "List - scroll up button - paint image");
		}
	}

}
