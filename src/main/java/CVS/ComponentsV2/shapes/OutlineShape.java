package CVS.ComponentsV2.shapes;

import java.awt.geom.Path2D;

/**
 * A shape described by an outline path built from a rectangle and corner arc sizes.
 *
 */
public abstract class OutlineShape {

    protected final double arcWidth;
    protected final double arcHeight;

    /**
     * One path is reused: getPath returns this same object, and each buildPath call overwrites it.
     */
    protected final Path2D.Double path;

    public OutlineShape(double arcWidth, double arcHeight) {
	this.arcWidth = arcWidth;
	this.arcHeight = arcHeight;
	path = new Path2D.Double();
    }

    public Path2D.Double getPath() {
	return path;
    }

    public abstract void buildPath(int x, int y, int width, int height);
}
