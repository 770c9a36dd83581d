package CVS.ComponentsV2.shapes;

import java.awt.Component;
import java.awt.Insets;

/**
 * Outlines the top, left and bottom edges, rounding both left corners as LeftRoundedShape does.
 */
public class BottomTopLeftHandle extends Handle {

    public BottomTopLeftHandle(int arcWidth, int arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x + width, y);
	path.lineTo(x + arcWidth, y);
	path.curveTo(x + arcWidth, y, x, y, x, y + arcHeight);
	path.lineTo(x, y + height - arcHeight);
	path.curveTo(x, y + height - arcHeight, x, y + height, x + arcWidth, y + height);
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
