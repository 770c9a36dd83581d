/*
 * Outlines a rectangle whose top-left corner is curved, arcWidth along the top and arcHeight down
 * the left side; the path starts at the top-right and is closed.
 */
package CVS.ComponentsV2.shapes;

public class TopLeftRoundedShape extends OutlineShape {

    public TopLeftRoundedShape(double arcWidth, double arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x + width, y);
	path.lineTo(x + arcWidth, y);
	path.curveTo(x + arcWidth, y, x, y, x, y + arcHeight);
	path.lineTo(x, y + height);
	path.lineTo(x + width, y + height);
	path.closePath();
    }
}
