package CVS.M.frame.group;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A component that draws a group split icon: a box with
 * a left-pointing arrow leaving it on the left side and
 * a right-pointing arrow leaving it on the right side.
 */
class SplitIcon
	extends ComponentPanel
{
	public SplitIcon() {
		// The drawing spans x 0 to 19 and y 2 to 12, inside a 20 by 14 area.
		moveBy( 20, 14 );
	}

	public void paintComponent( Graphics graphics ) {
		super.paintComponent( graphics );

		Graphics2D g2 = (Graphics2D)graphics;

		g2.setColor( Color.BLACK );
		g2.drawLine( 5, 2, 5, 12 );
		g2.drawLine( 5, 12, 14, 12 );
		g2.drawLine( 14, 12, 14, 2 );
		g2.drawLine( 14, 2, 5, 2 );
		// Left arrow: shaft from 0 to 8, head widening at x 1 and 2, tick at the box edge at x 8.
		g2.drawLine( 0, 7, 8, 7 );
		g2.drawLine( 1, 6, 1, 8 );
		g2.drawLine( 2, 5, 2, 9 );
		g2.drawLine( 8, 6, 8, 8 );
		// Right arrow mirrors the left one, with its tip at x 19 and its tick at x 11.
		g2.drawLine( 11, 7, 19, 7 );
		g2.drawLine( 18, 6, 18, 8 );
		g2.drawLine( 17, 5, 17, 9 );
		g2.drawLine( 11, 6, 11, 8 );
	}
}
