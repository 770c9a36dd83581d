/*
 * Supplies left and right arrow icons, with grey variants for the disabled state, and places both
 * arrows in a strip just below the item area.
 */
package CVS.q.c.d.b.pager;

import CVS.IconLoader;
import CVS.util.ImageTools;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

class HorizontalArrowButtons extends PagerButtons {
	private static final ImageIcon LEFT_SMALL = IconLoader.loadIcon ( "left small" );
	private static final ImageIcon RIGHT_SMALL = IconLoader.loadIcon ( "right small" );
	private static final ImageIcon GRAY_LEFT = ImageTools.colorizeIcon ( LEFT_SMALL, Color.GRAY );
	private static final ImageIcon GRAY_RIGHT = ImageTools.colorizeIcon ( RIGHT_SMALL, Color.GRAY );


	public HorizontalArrowButtons ( Rectangle bounds, int padX, int padY ) {
		super ( bounds, padX, padY );
	}
	protected Rectangle createNextBounds ( Rectangle bounds, int padX, int padY ) {
		// Reads prevBounds, so it relies on the base constructor building the previous arrow
		// first. With padX 6 the next arrow starts 12 pixels plus the left icon's width from
		// bounds.x.
		int x=bounds.x+2*padX+prevBounds.width;
		int y=bounds.y+bounds.height+padY;
		return new Rectangle(x, y, RIGHT_SMALL.getIconWidth(), RIGHT_SMALL.getIconHeight());
	}
	protected Rectangle createPrevBounds ( Rectangle bounds, int padX, int padY ) {
		int x=bounds.x+padX;
		int y=bounds.y+bounds.height+padY;
		return new Rectangle(x, y, LEFT_SMALL.getIconWidth(), LEFT_SMALL.getIconHeight());
	}
	protected Rectangle createHitArea ( Rectangle bounds, int padX, int padY ) {
		// One padX goes left of each arrow and one after the right arrow, so padX 6 adds 18 to the
		// two icon widths.
		int width=LEFT_SMALL.getIconWidth()+padX*3+ RIGHT_SMALL.getIconWidth();
		int height=LEFT_SMALL.getIconHeight()+2*padY;
		return new Rectangle(bounds.x, bounds.y+bounds.height, width, height);
	}
	protected ImageIcon createPrevIcon () {
		return LEFT_SMALL;
	}
	protected ImageIcon createNextIcon () {
		return RIGHT_SMALL;
	}
	protected ImageIcon createDisabledPrevIcon () {
		return GRAY_LEFT;
	}
	protected ImageIcon createDisabledNextIcon () {
		return GRAY_RIGHT;
	}
}
