package CVS.ComponentsV2.shapes;

import java.awt.Component;
import java.awt.Insets;

/**
 * Outlines the bottom, right and top edges, rounding both right corners as RoundedExceptTopLeftShape does.
 */
public class BottomTopRightHandle extends Handle {

    public BottomTopRightHandle(int arcWidth, int arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x, y + height);
	path.lineTo(x + width - arcWidth, y + height);
	path.curveTo(x + width - arcWidth, y + height, x + width, y + height, x + width, y + height - arcHeight);
	path.lineTo(x + width, y + arcHeight);
	path.curveTo(x + width, y + arcHeight, x + width, y, x + width - arcWidth, y);
	path.lineTo(x, y);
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
