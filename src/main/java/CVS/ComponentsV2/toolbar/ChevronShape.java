package CVS.ComponentsV2.toolbar;

import CVS.util.SwingUtils2;

import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

class ChevronShape {
    // Left-pointing chevron path.
    private final GeneralPath basePath = new GeneralPath();
    // The base path rotated by 180 degrees.
    private Path2D.Float transformedPath = new GeneralPath();

    public ChevronShape() {
    }

    /**
     * Example: height 20 gives midY 10, and the path runs from (w,0) bowing out to (0,10) and back
     * to (w,20), where w is the scaled width.
     */
    public void buildPath(int height, Font font) {
        // Build a left-pointing chevron in the given height.
        // Horizontal extent is scaled by font size.
        basePath.reset();
        float chevronWidth = (float) SwingUtils2.linearScale(8, 18, font.getSize());
        float left = chevronWidth;
        float right = 0.0F;
        float top = 0.0F;
        float bottom = (float) height;
        float midY = height / 2.0F;
        // build upper band (top to middle)
        basePath.moveTo(left, top);
        basePath.curveTo(left, top, right, top, right, midY);
        // build lower band (middle to bottom)
        basePath.curveTo(right, midY, right, bottom, left, bottom);
        // transformedPath is the base path rotated 180 degrees about the origin
        transformedPath = new Path2D.Float(basePath, AffineTransform.getScaleInstance(-1.0, -1.0));
    }

    /**
     * Scaling by -1 on both axes is the 180-degree turn. The shape lies in x from -w to 0 and y
     * from -height to 0, so callers must translate it before drawing.
     */
    public Shape getTransformedPath() {
        // Return the rotated path.
        return this.transformedPath;
    }

    public Shape getBasePath() {
        // Return the left-pointing path without transform.
        return this.basePath;
    }
}
