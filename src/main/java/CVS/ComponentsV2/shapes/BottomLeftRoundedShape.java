/*
 * Outlines a rectangle whose bottom-left corner is curved, arcWidth along the bottom and arcHeight
 * up the left side; the path starts at the bottom-right and is closed.
 */
package CVS.ComponentsV2.shapes;

public class BottomLeftRoundedShape extends OutlineShape {

    public BottomLeftRoundedShape(double arcWidth, double arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x + width, y + height);
	path.lineTo(x + arcWidth, y + height);
	path.curveTo(x + arcWidth, y + height, x, y + height, x, -arcHeight + y + height);
	path.lineTo(x, y);
	path.lineTo(x + width, y);
	path.closePath();
    }
}
