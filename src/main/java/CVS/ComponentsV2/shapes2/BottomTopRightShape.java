/*
 * Shape2 for the bottom-top-right placement: Shape2's constructor calls these factory methods,
 * which pair a RoundedExceptTopLeftShape outline with a BottomTopRightHandle, both built from the
 * same width and height.
 */
package CVS.ComponentsV2.shapes2;

import CVS.ComponentsV2.shapes.BottomTopRightHandle;
import CVS.ComponentsV2.shapes.Handle;
import CVS.ComponentsV2.shapes.OutlineShape;
import CVS.ComponentsV2.shapes.RoundedExceptTopLeftShape;

class BottomTopRightShape extends Shape2 {

	public BottomTopRightShape(int width, int height) {
		super(width, height);
	}

	@Override
	protected OutlineShape createPath(int width, int height) {
		return new RoundedExceptTopLeftShape(width, height);
	}

	@Override
	protected Handle createHandle(int width, int height) {
		return new BottomTopRightHandle(width, height);
	}
}
