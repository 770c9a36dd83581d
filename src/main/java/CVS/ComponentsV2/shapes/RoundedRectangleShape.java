/*
 * Outlines a rectangle with all four corners curved, arcWidth across and arcHeight up or down. The
 * path starts just right of the top-left curve, goes clockwise and ends back at that point without
 * closePath. Each curve uses its start point and the square corner as control points.
 */
package CVS.ComponentsV2.shapes;

public class RoundedRectangleShape extends OutlineShape {

    public RoundedRectangleShape(double arcWidth, double arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x + arcWidth, y);
	path.lineTo(x + width - arcWidth, y);
	path.curveTo(x + width - arcWidth, y, width + x, y, x + width, y + arcHeight);
	path.lineTo(x + width, y + height - arcHeight);
	path.curveTo(x + width, y + height - arcHeight, width + x, height + y, x + width - arcWidth, y + height);
	path.lineTo(x + arcWidth, y + height);
	path.curveTo(x + arcWidth, y + height, x, y + height, x, y + height - arcHeight);
	path.lineTo(x, arcHeight + y);
	path.curveTo(x, arcHeight + y, x, y, x + arcWidth, y);
    }
}
