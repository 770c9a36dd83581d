/*
 * Shape2 for the top-left placement: Shape2's constructor calls these factory methods, which pair
 * a TopLeftRoundedShape outline with a TopLeftHandle, both built from the same width and height.
 */
package CVS.ComponentsV2.shapes2;

import CVS.ComponentsV2.shapes.Handle;
import CVS.ComponentsV2.shapes.OutlineShape;
import CVS.ComponentsV2.shapes.TopLeftHandle;
import CVS.ComponentsV2.shapes.TopLeftRoundedShape;

class TopLeftShape extends Shape2 {

	public TopLeftShape(int width, int height) {
		super(width, height);
	}

	@Override
	protected OutlineShape createPath(int width, int height) {
		return new TopLeftRoundedShape(width, height);
	}

	@Override
	protected Handle createHandle(int width, int height) {
		return new TopLeftHandle(width, height);
	}
}
