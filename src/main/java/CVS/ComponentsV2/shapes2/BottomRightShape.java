/*
 * Shape2 for the bottom-right placement: Shape2's constructor calls these factory methods, which
 * pair a BottomRightRoundedShape outline with a BottomRightHandle, both built from the same width
 * and height.
 */
package CVS.ComponentsV2.shapes2;

import CVS.ComponentsV2.shapes.BottomRightHandle;
import CVS.ComponentsV2.shapes.BottomRightRoundedShape;
import CVS.ComponentsV2.shapes.Handle;
import CVS.ComponentsV2.shapes.OutlineShape;

class BottomRightShape extends Shape2 {

	public BottomRightShape(int width, int height) {
		super(width, height);
	}

	@Override
	protected OutlineShape createPath(int width, int height) {
		return new BottomRightRoundedShape(width, height);
	}

	@Override
	protected Handle createHandle(int width, int height) {
		return new BottomRightHandle(width, height);
	}
}
