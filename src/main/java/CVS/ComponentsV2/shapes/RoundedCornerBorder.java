/*
 * Builds an open path along the top edge and down the right edge, replacing the top-right corner
 * with a curve, and reports border insets of 1 on the top and right.
 */
package CVS.ComponentsV2.shapes;

import java.awt.Component;
import java.awt.Insets;

public class RoundedCornerBorder extends Handle {

    private final Insets borderInsets;

    public RoundedCornerBorder(int arcWidth, int arcHeight) {
	super(arcWidth, arcHeight);
	// The same Insets object is returned by every call to getBorderInsets(Component).
	borderInsets = new Insets(1, 0, 0, 1);
    }

    @Override
    public void buildPath(int x, int y, int width, int height) {
	path.reset();
	path.moveTo(x, y);
	path.lineTo(x + width - arcWidth, y);
	// Both control points lie on the ends of this curve, so the corner is drawn as a straight
	// diagonal from arcWidth before the right edge down to arcHeight below the top.
	path.curveTo(x + width - arcWidth, y, x + width, y + arcHeight, x + width, y + arcHeight);
	path.lineTo(x + width, y + height);
    }

    @Override
    public Insets getBorderInsets(Component c) {
	return borderInsets;
    }

    /**
     * Sets top and right to 1 and left and bottom to 0 on the passed Insets.
     */
    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
	insets.set(1, 0, 0, 1);
	return insets;
    }
}
