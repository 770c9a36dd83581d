/*
 * Outlines a rectangle with only the bottom-right corner curved. The constructor's padding value
 * becomes arcHeight, which is how far the curve rises up the right edge.
 */
package CVS.ComponentsV2.shapes;

public class BottomRightRoundedShape extends OutlineShape {

    public BottomRightRoundedShape(double arcWidth, double padding) {
	super(arcWidth, padding);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x, y + height);
	path.lineTo(x + width - arcWidth, y + height);
	path.curveTo(x + width - arcWidth, y + height, x + width, y + height, x + width, y + height - arcHeight);
	path.lineTo(x + width, y);
	path.lineTo(x, y);
	path.closePath();
    }
}
