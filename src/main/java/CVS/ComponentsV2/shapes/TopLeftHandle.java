package CVS.ComponentsV2.shapes;

import java.awt.Component;
import java.awt.Insets;

/**
 * Outlines the left side and the top edge, rounding the top-left corner as TopLeftRoundedShape does.
 */
public class TopLeftHandle extends Handle {

    public TopLeftHandle(int arcWidth, int arcHeight) {
	super(arcWidth, arcHeight);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x, y + height);
	path.lineTo(x, y + arcHeight);
	path.curveTo(x, y + arcHeight, x, y, x + arcWidth, y);
	path.lineTo(x + width, y);
    }

    @Override
    public Insets getBorderInsets(Component c) {
	return new Insets(1, 1, 0, 0);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
	insets.set(1, 1, 0, 0);
	return insets;
    }
}
