/*
 * Shape2 for the bottom-top-left placement: Shape2's constructor calls these factory methods,
 * which pair a LeftRoundedShape outline with a BottomTopLeftHandle, both built from the same width
 * and height.
 */
package CVS.ComponentsV2.shapes2;

import CVS.ComponentsV2.shapes.BottomTopLeftHandle;
import CVS.ComponentsV2.shapes.Handle;
import CVS.ComponentsV2.shapes.LeftRoundedShape;
import CVS.ComponentsV2.shapes.OutlineShape;

class BottomTopLeftShape extends Shape2 {

	public BottomTopLeftShape(int width, int height) {
		super(width, height);
	}

	@Override
	protected OutlineShape createPath(int width, int height) {
		return new LeftRoundedShape(width, height);
	}

	@Override
	protected Handle createHandle(int width, int height) {
		return new BottomTopLeftHandle(width, height);
	}
}
