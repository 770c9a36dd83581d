package CVS.ComponentsV2.shapes;

import java.awt.Component;
import java.awt.Insets;

/**
 * Outlines the bottom edge and the right side, rounding the bottom-right corner as BottomRightRoundedShape does.
 */
public class BottomRightHandle extends Handle {

    public BottomRightHandle(int arcWidth, int arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x, y + height);
	path.lineTo(x + width - arcWidth, y + height);
	path.curveTo(x + width - arcWidth, y + height, x + width, y + height, x + width, y + height - arcHeight);
	path.lineTo(x + width, y);
    }

    @Override
    public Insets getBorderInsets(Component c) {
	return new Insets(0, 0, 1, 1);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
	insets.set(0, 0, 1, 1);
	return insets;
    }
}
