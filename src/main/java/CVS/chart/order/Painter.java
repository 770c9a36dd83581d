/*
 * Renders onto a Graphics when OverlayHolder.paint runs it.
 */
package CVS.chart.order;

import java.awt.Graphics;

public interface Painter {
	public void paint(Graphics g);
}
