package CVS.util;

import java.awt.geom.GeneralPath;

public class PathUtils {
    
    /**
     * Safely performs the moveTo operation on the specified {@link GeneralPath} object.
     *
     * @param x The specified x coordinate.
     * @param y The specified y coordinate.
     */
    public static void moveToSafe(final GeneralPath path, final float x, final float y) {
        if (path == null) {
            return;
        }
        
        // Validate x and y coordinates, to ensure they are not NaN or infinite.
        final float inX = Float.isNaN(x) || Float.isInfinite(x) ? 0 : x;
        final float inY = Float.isNaN(y) || Float.isInfinite(y) ? 0 : y;
        
        // Validate x and y coordinates, to ensure they are within range.
        if ((inX > -10000) && (inX < 10000) && (inY > -10000) && (inY < 10000)) {
            path.moveTo(inX, inY);
        }
    }
    
    /**
     * Safely performs the lineTo operation on the specified {@link GeneralPath} object.
     * If the lineTo operation would fail, a moveTo operation is performed instead.
     *
     * @param x The specified x coordinate.
     * @param y The specified y coordinate.
     */
    public static void lineToSafe(final GeneralPath path, final float x, final float y) {
        if (path == null) {
            return;
        }
        
        // Validate x and y coordinates, to ensure they are not NaN or infinite.
        final float inX = Float.isNaN(x) || Float.isInfinite(x) ? 0 : x;
        final float inY = Float.isNaN(y) || Float.isInfinite(y) ? 0 : y;

        /**
         * Validate x and y coordinates, to ensure they are within range.
         * Also, check if the current point is null, since a lineTo operation cannot be performed if it is.
         */
        if ((inX > -10000) && (inX < 10000) && (inY > -10000) && (inY < 10000) && path.getCurrentPoint() != null) {
            path.lineTo(inX, inY);
        } else {
            // Out-of-range points also reach this branch, where moveToSafe drops them and the path
            // keeps its last point. A lineTo on an empty path becomes a moveTo, because
            // GeneralPath needs a current point first.
            moveToSafe(path, inX, inY);
        }
    }
}
