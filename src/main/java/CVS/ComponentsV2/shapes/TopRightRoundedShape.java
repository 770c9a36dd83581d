/*
 * Outlines a rectangle whose top-right corner is cut, arcWidth along the top and arcHeight down.
 * The curve's control points sit at its two ends, so the cut is a straight diagonal.
 */
package CVS.ComponentsV2.shapes;

public class TopRightRoundedShape extends OutlineShape {

    public TopRightRoundedShape(double arcWidth, double arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x, y);
	path.lineTo(x + width - arcWidth, y);
	path.curveTo(x + width - arcWidth, y, x + width, y + arcHeight, x + width, y + arcHeight);
	path.lineTo(x + width, y + height);
	path.lineTo(x, y + height);
	path.closePath();
    }
}
