package CVS.ComponentsV2.shapes;

import java.awt.Component;
import java.awt.Insets;

/**
 * Outlines the top, left and bottom edges with square corners, the handle of a LEFT placement.
 */
public class LeftHandle extends Handle {

    public LeftHandle(int arcWidth, int arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x + width, y);
	path.lineTo(x, y);
	path.lineTo(x, y + height);
	path.lineTo(x + width, y + height);
    }

    @Override
    public Insets getBorderInsets(Component c) {
	return new Insets(1, 1, 1, 0);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
	insets.set(1, 1, 1, 0);
	return insets;
    }
}
