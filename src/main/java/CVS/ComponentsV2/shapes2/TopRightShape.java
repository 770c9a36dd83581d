/*
 * Shape2 for the top-right placement: Shape2's constructor calls these factory methods, which pair
 * a TopRightRoundedShape outline with a RoundedCornerBorder as its handle, both built from the
 * same width and height.
 */
package CVS.ComponentsV2.shapes2;

import CVS.ComponentsV2.shapes.Handle;
import CVS.ComponentsV2.shapes.OutlineShape;
import CVS.ComponentsV2.shapes.RoundedCornerBorder;
import CVS.ComponentsV2.shapes.TopRightRoundedShape;

class TopRightShape extends Shape2 {

	public TopRightShape(int width, int height) {
		super(width, height);
	}

	@Override
	protected OutlineShape createPath(int width, int height) {
		return new TopRightRoundedShape(width, height);
	}

	@Override
	protected Handle createHandle(int width, int height) {
		return new RoundedCornerBorder(width, height);
	}
}
