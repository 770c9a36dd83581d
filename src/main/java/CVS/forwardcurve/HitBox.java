/*
 * Keeps a rectangle that callers place with setBounds and test points against with contains. The
 * layer is made visible when it is built.
 */
package CVS.forwardcurve;

import java.awt.Rectangle;

/**
	Rectangular region that can be tested for containment of a point.
	Origin is in the top left corner.
*/
class HitBox extends Layer {
	private Rectangle bounds;

	//===========================================================================

	public HitBox(int width, int height) {
		super();
		setVisible(true);
		// The origin stays at (0, 0) until setBounds moves it.
		this.bounds = new Rectangle(width, height);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		super.release();
	}

	public void setBounds(int x, int y, int width, int height) {
		this.bounds.setBounds(x, y, width, height);
	}

	//===========================================================================

	public int getX() {
		return this.bounds.x;
	}

	public int getY() {
		return this.bounds.y;
	}

	public int getWidth() {
		return this.bounds.width;
	}

	public int getHeight() {
		return this.bounds.height;
	}

	//===========================================================================

	public boolean contains(int x, int y) {
		// The left and top edges count as inside and the right and bottom edges do not, so a box
		// of zero width or height contains no point.
		return this.bounds.contains(x, y);
	}

	public Rectangle getBounds() {
		return this.bounds;
	}
}
