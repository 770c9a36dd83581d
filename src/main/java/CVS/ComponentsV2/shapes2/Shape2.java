/*
 * Pairs an outline with a handle, both made by subclass factory methods; setBounds rebuilds the
 * outline, and getPath returns its current path.
 */
package CVS.ComponentsV2.shapes2;

import CVS.ComponentsV2.shapes.Handle;
import CVS.ComponentsV2.shapes.OutlineShape;

import java.awt.geom.Path2D;

public abstract class Shape2 {
	private final OutlineShape path;
	protected Handle handle;

	public Shape2(int width, int height) {
		// Called from the constructor, so subclass overrides run before any subclass fields are
		// initialised.
		path = createPath(width, height);
		handle = createHandle(width, height);
	}
	
	protected abstract OutlineShape createPath(int width, int height);
	protected abstract Handle createHandle(int width, int height);
	
	public void setBounds(int x, int y, int width, int height) {
		path.buildPath(x, y, width, height);
	}

	public Path2D.Double getPath() {
		return path.getPath();
	}
	
	public Handle getHandle() {
		return handle;
	}
}
