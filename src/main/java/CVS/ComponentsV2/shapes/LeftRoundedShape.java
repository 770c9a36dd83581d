/*
 * Outlines a rectangle whose two left corners are curved, each spanning arcWidth across and
 * arcHeight up or down. The path runs from the top-right, down the left side and closes at the
 * bottom-right.
 */
package CVS.ComponentsV2.shapes;

public class LeftRoundedShape extends OutlineShape {

    public LeftRoundedShape(double arcWidth, double arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x + width, y);
	path.lineTo(x + arcWidth, y);
	path.curveTo(x + arcWidth, y, x, y, x, y + arcHeight);
	path.lineTo(x, y - arcHeight + height);
	path.curveTo(x, y - arcHeight + height, x, y + height, x + arcWidth, y + height);
	path.lineTo(x + width, y + height);
	path.closePath();
    }
}
