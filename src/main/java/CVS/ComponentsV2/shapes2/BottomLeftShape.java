/*
 * Shape2 for the bottom-left placement: Shape2's constructor calls these factory methods, which
 * pair a BottomLeftRoundedShape outline with a BottomLeftHandle, both built from the same width
 * and height.
 */
package CVS.ComponentsV2.shapes2;

import CVS.ComponentsV2.shapes.BottomLeftHandle;
import CVS.ComponentsV2.shapes.BottomLeftRoundedShape;
import CVS.ComponentsV2.shapes.Handle;
import CVS.ComponentsV2.shapes.OutlineShape;

class BottomLeftShape extends Shape2 {

	public BottomLeftShape(int width, int height) {
		super(width, height);
	}

	@Override
	protected OutlineShape createPath(int width, int height) {
		return new BottomLeftRoundedShape(width, height);
	}

	@Override
	protected Handle createHandle(int width, int height) {
		return new BottomLeftHandle(width, height);
	}
}
