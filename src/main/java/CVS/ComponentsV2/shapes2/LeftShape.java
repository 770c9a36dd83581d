/*
 * Shape2 for the left placement: Shape2's constructor calls these factory methods, which pair a
 * RectangleShape outline with a LeftHandle, both built from the same width and height.
 */
package CVS.ComponentsV2.shapes2;

import CVS.ComponentsV2.shapes.Handle;
import CVS.ComponentsV2.shapes.LeftHandle;
import CVS.ComponentsV2.shapes.OutlineShape;
import CVS.ComponentsV2.shapes.RectangleShape;

class LeftShape extends Shape2 {

	public LeftShape(int width, int height) {
		super(width, height);
	}

	@Override
	protected OutlineShape createPath(int width, int height) {
		return new RectangleShape(width, height);
	}

	@Override
	protected Handle createHandle(int width, int height) {
		return new LeftHandle(width, height);
	}
}
