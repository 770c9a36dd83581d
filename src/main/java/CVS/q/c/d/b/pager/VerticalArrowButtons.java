/*
 * Supplies up and down arrow icons with grey disabled variants, and stacks both arrows in a column
 * to the right of the item area.
 */
package CVS.q.c.d.b.pager;

import CVS.IconLoader;
import CVS.util.ImageTools;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

class VerticalArrowButtons extends PagerButtons {
	private static final ImageIcon UP_SMALL = IconLoader.loadIcon ( "up_small" );
	private static final ImageIcon DOWN_SMALL = IconLoader.loadIcon ( "down_small" );
	private static final ImageIcon GRAY_UP = ImageTools.colorizeIcon ( UP_SMALL, Color.GRAY );
	private static final ImageIcon GRAY_DOWN = ImageTools.colorizeIcon ( DOWN_SMALL, Color.GRAY );

	public VerticalArrowButtons ( Rectangle bounds, int padX, int padY ) {
		super ( bounds, padX, padY );
	}
	protected ImageIcon createPrevIcon () {
		return UP_SMALL;
	}
	protected ImageIcon createNextIcon () {
		return DOWN_SMALL;
	}
	protected ImageIcon createDisabledPrevIcon () {
		return GRAY_UP;
	}
	protected ImageIcon createDisabledNextIcon () {
		return GRAY_DOWN;
	}
	protected Rectangle createPrevBounds ( Rectangle bounds, int padX, int padY ) {
		return new Rectangle(bounds.x+bounds.width+padX, bounds.y+padY, UP_SMALL.getIconWidth(),
				UP_SMALL.getIconHeight ( ) );
	}
	protected Rectangle createNextBounds ( Rectangle bounds, int padX, int padY ) {
		// Uses the previous arrow's width as the step, so with padY 6 the next arrow sits 12 plus
		// that width below bounds.y.
		return new Rectangle(bounds.x+bounds.width+padX, bounds.y+2*padY+ prevBounds.width,
				DOWN_SMALL.getIconWidth ( ), DOWN_SMALL.getIconHeight ( ) );
	}
	protected Rectangle createHitArea ( Rectangle bounds, int padX, int padY ) {
		// Wide enough for one icon with padX on each side, and tall enough for both icons with
		// three padY gaps, which adds 18 pixels for padY 6.
		return new Rectangle(
				bounds.x+bounds.width, bounds.y, UP_SMALL.getIconWidth ( )+2*padX,
				UP_SMALL.getIconHeight ( )+DOWN_SMALL.getIconHeight ( )+padY*3);
	}
}
