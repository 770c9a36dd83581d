package CVS.ComponentsV2.shapes;

public class RoundedExceptTopLeftShape extends OutlineShape {

    /**
     * Takes ints, which widen to the double arc fields.
     */
    public RoundedExceptTopLeftShape(int arcWidth, int arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	// Starts at the square bottom-left corner; the top-left is reached by a straight line and
	// stays square.
	path.moveTo(x, y + height);
	path.lineTo(x + width - arcWidth, y + height); //bottom right - CURVE START
	path.curveTo(x + width - arcWidth, y + height, x + width, y + height, x + width, -arcHeight + y + height); //Bottom right - END
	path.lineTo(x + width, arcHeight + y); //Top right start - CURVE
	path.curveTo(x + width, arcHeight + y, x + width, y, -arcWidth + x + width, y); //top right -END
	path.lineTo(x, y); // link to top-left
	path.closePath();
    }
}
