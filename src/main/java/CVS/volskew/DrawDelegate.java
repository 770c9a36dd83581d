/*
 * Lets an image export paint the chart by calling chartOwner.paintImage with the given graphics,
 * region and clear flag.
 */
package CVS.volskew;

import CVS.image.ImagePainter;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class DrawDelegate implements ImagePainter {

	final VolSkewPanel panel;

	DrawDelegate(VolSkewPanel panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void paint(Graphics g2, Rectangle aRegion, boolean aClear) {
		panel.chartOwner.paintImage(g2, aRegion, aClear);
	}
}
