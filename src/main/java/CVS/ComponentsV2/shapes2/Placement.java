/*
 * Placement choices that ShapeFactory maps to a Shape2 subclass or a handle.
 */
package CVS.ComponentsV2.shapes2;

public enum Placement {
	BOTTOM_LEFT, TOP_LEFT, BOTTOM_TOP_LEFT, BOTTOM_TOP_RIGHT, LEFT, BOTTOM_RIGHT, RIGHT, TOP_RIGHT
}
