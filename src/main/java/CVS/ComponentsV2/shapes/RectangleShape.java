/*
 * Outlines a plain rectangle and ignores both arc sizes; the path goes from the top-left down,
 * across and up, then closes.
 */
package CVS.ComponentsV2.shapes;

public class RectangleShape extends OutlineShape {

    public RectangleShape(double arcWidth, double arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x, y); // top-left
	path.lineTo(x, y + height);
	path.lineTo(x + width, y + height);
	path.lineTo(x + width, y); // go to the top-right
	path.closePath();
    }
}
