/*
 * Outlines a plain rectangle and ignores both arc sizes, tracing it from the top-right in the
 * opposite direction to RectangleShape.
 */
package CVS.ComponentsV2.shapes;

public class ReversedRectangleShape extends OutlineShape {

    public ReversedRectangleShape(double arcWidth, double arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x + width, y);
	path.lineTo(x + width, y + height);
	path.lineTo(x, y + height);
	path.lineTo(x, y);
	path.closePath();
    }
}
