package CVS.ComponentsV2.shapes;

import javax.swing.border.EmptyBorder;

/**
 * Blank space around a component: the same padding above and below, and on the left and right.
 */
public class PaddingBorder extends EmptyBorder {

    public PaddingBorder(int vertical, int horizontal) {
	super(vertical, horizontal, vertical, horizontal);
    }
}
