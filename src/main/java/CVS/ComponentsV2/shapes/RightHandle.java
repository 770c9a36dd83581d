package CVS.ComponentsV2.shapes;

import java.awt.Component;
import java.awt.Insets;

/**
 * Outlines the top, right and bottom edges with square corners, the handle of a RIGHT placement.
 */
public class RightHandle extends Handle {

    public RightHandle(int arcWidth, int arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x, y);
	path.lineTo(x + width, y);
	path.lineTo(x + width, y + height);
	path.lineTo(x, y + height);
    }

    @Override
    public Insets getBorderInsets(Component c) {
	return new Insets(1, 0, 1, 1);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
	insets.set(1, 0, 1, 1);
	return insets;
    }
}
