package CVS.ComponentsV2.shapes;

import java.awt.Component;
import java.awt.Insets;

/**
 * Outlines the left side and the bottom edge, rounding the bottom-left corner as BottomLeftRoundedShape does.
 */
public class BottomLeftHandle extends Handle {

    public BottomLeftHandle(int arcWidth, int arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x, y);
	path.lineTo(x, y + height - arcHeight);
	path.curveTo(x, y + height - arcHeight, x, y + height, x + arcWidth, y + height);
	path.lineTo(x + width, y + height);
    }

    @Override
    public Insets getBorderInsets(Component c) {
	return new Insets(0, 1, 1, 0);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
	insets.set(0, 1, 1, 0);
	return insets;
    }
}
