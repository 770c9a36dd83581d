/*
 * Maps a Placement to either a full Shape2 or just its Handle. For each placement, createHandle
 * returns the same handle class that the matching Shape2 subclass creates, so a caller that needs
 * only a handle can skip building an outline. A null placement throws NullPointerException at
 * either switch.
 */
package CVS.ComponentsV2.shapes2;

import CVS.ComponentsV2.shapes.BottomLeftHandle;
import CVS.ComponentsV2.shapes.BottomRightHandle;
import CVS.ComponentsV2.shapes.BottomTopLeftHandle;
import CVS.ComponentsV2.shapes.BottomTopRightHandle;
import CVS.ComponentsV2.shapes.Handle;
import CVS.ComponentsV2.shapes.LeftHandle;
import CVS.ComponentsV2.shapes.RightHandle;
import CVS.ComponentsV2.shapes.RoundedCornerBorder;
import CVS.ComponentsV2.shapes.TopLeftHandle;

public class ShapeFactory {

	public static Shape2 createShape(Placement placement, int width, int height) {
		switch (placement) {
		case BOTTOM_LEFT:
			return new BottomLeftShape(width, height);
		case BOTTOM_TOP_LEFT:
			return new BottomTopLeftShape(width, height);
		case BOTTOM_TOP_RIGHT:
			return new BottomTopRightShape(width, height);
		case BOTTOM_RIGHT:
			return new BottomRightShape(width, height);
		case LEFT:
			return new LeftShape(width, height);
		case TOP_LEFT:
			return new TopLeftShape(width, height);
		case RIGHT:
			return new RightShape(width, height);
		case TOP_RIGHT:
			return new TopRightShape(width, height);
		// Every current constant has its own case, so this branch is reached only by a constant
		// added without one; it falls back to the BOTTOM_TOP_LEFT shape.
		default:
			return new BottomTopLeftShape(width, height);
		}
	}

	public static Handle createHandle(Placement placement, int width, int height) {
		switch (placement) {
		case BOTTOM_LEFT:
			return new BottomLeftHandle(width, height);
		case BOTTOM_TOP_LEFT:
			return new BottomTopLeftHandle(width, height);
		case BOTTOM_TOP_RIGHT:
			return new BottomTopRightHandle(width, height);
		case BOTTOM_RIGHT:
			return new BottomRightHandle(width, height);
		case LEFT:
			return new LeftHandle(width, height);
		case TOP_LEFT:
			return new TopLeftHandle(width, height);
		case RIGHT:
			return new RightHandle(width, height);
		case TOP_RIGHT:
			// Matches TopRightShape, whose handle is also a RoundedCornerBorder.
			return new RoundedCornerBorder(width, height);
		default:
			return new BottomTopLeftHandle(width, height);
		}
	}

}
