/*
 * Shape2 for the right placement: Shape2's constructor calls these factory methods, which pair a
 * ReversedRectangleShape outline with a RightHandle, both built from the same width and height.
 */
package CVS.ComponentsV2.shapes2;

import CVS.ComponentsV2.shapes.Handle;
import CVS.ComponentsV2.shapes.OutlineShape;
import CVS.ComponentsV2.shapes.ReversedRectangleShape;
import CVS.ComponentsV2.shapes.RightHandle;

class RightShape extends Shape2 {

	public RightShape(int width, int height) {
		super(width, height);
	}

	@Override
	protected OutlineShape createPath(int width, int height) {
		return new ReversedRectangleShape(width, height);
	}

	@Override
	protected Handle createHandle(int width, int height) {
		return new RightHandle(width, height);
	}
}
