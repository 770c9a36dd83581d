package CVS.volskew;

import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Rectangle;

/**
 * Chart scale parameters.
 */
public class ChartScale {

    /**
     * {@link #setYRange(double, double) YMin}
     */
    private double yMin;
    /**
     * {@link #setYRange(double, double) YMax}
     */
    private double yMax;
    
    private double xMin;
    
    private double xMax;
    /**
     * {@link #addPoints(ObjectListView) Points}
     */
    private ObjectList points = new ObjectList();
    /**
     * {@link #setBounds(int,int,int,int) Bounds}.
     */
    private Rectangle bounds = new Rectangle();
    
    
    ChartScale() {
        // nothing
    }

    public void clearPoints() {
        points.release();
    }
    
    /**
     * Defines Y range
     */
    public void setYRange(double min, double max) {
        yMin = min;
        yMax = max;
    }
    public void setXRange(double min, double max) {
        xMin = min;
        xMax = max;
    }
    
    /**
     * Appends list of points
     */
    public void addPoints(ObjectListView aPoints) {
        for(int i=0; i < aPoints.size(); i++) {
            // Points are appended and duplicates kept; xOfPoint uses the first match.
            points.add( (ContractCode) aPoints.get(i));
        }
    }
    
    /**
     * Sets component bounds
     */
    public void setBounds(int x, int y, int width, int height) {
        bounds.x = x;
        bounds.y = y;
        bounds.width = width;
        bounds.height = height;
    }
    
    public Rectangle getBounds() {
        // Rectangle.getBounds returns a new rectangle, so callers cannot change this scale's
        // bounds.
        return bounds.getBounds();
    }
    
    /**
     * Converts y value to pixel
     */
    public int yToPixel(double yValue) {
        final int topOffset = 10;
        final int bottomOffset = 10;
        
        //value in pixels
        int yRange = bounds.height - (topOffset + bottomOffset);
        
        //value in scale concepts
        double range = yMax - yMin;
        // The plot is inset 10 px top and bottom. With y 0, height 220, and a range of 0..1,
        // yRange is 200 and 0.25 maps to 200 - 50 + 10 = 160.
        return (int)(yRange - ((yRange/range) * (yValue-yMin)) + topOffset + bounds.y);
    }
    
    /**
     * Returns x coordinate for specified point.
     */
    public int xOfPoint(ContractCode point) {
        int index = 0;
        int count = 0;
        // Counted and searched under the list's monitor.
        synchronized(points) {
            count = points.size();
            for(index=0; index < count; index++) {
                if ( points.get(index) != null && ((ContractCode)points.get(index)).equals(point)) {
                    break;
                }
            }
        }
        double x = Double.NaN;
        
        if (count != 0) {
            // Points are spaced evenly by index in integer arithmetic: with width 300 and 3
            // points, index 1 gives bounds.x + 100. An unknown point gives the right edge, and an
            // empty list gives 0 because (int) NaN is 0.
            x = bounds.x + index * bounds.width / count;
        }
        
        return (int)x;
    }
    
    /**
     * Returns Y value from pixel value.
     */
    public double yFromPixel(int pixelY) {
        final int topOffset = 10;
        final int bottomOffset = 10;
        
        //value in pixels
        int yRange = bounds.height - (topOffset + bottomOffset);
        
        //value in scale concepts
        double range = yMax - yMin;
        // Inverse of yToPixel: with the same numbers, pixel 160 gives (200 + 10 - 160) * 1 / 200 =
        // 0.25.
        return ((yRange+topOffset+bounds.y-pixelY) * range)/yRange+yMin;
    }
    
    /**
     * Returns points at specified location.
     */
    public ContractCode pointAt(int px) {
        // Inverse of xOfPoint: with width 300 and 3 points, bounds.x + 150 gives index 1.
        int pointIndex = (px - bounds.x) * points.size() / bounds.width;
        return ((ContractCode)points.get(pointIndex));
    }

    /**
     * <code>getter</code> for property XMax.
     * @return Value for property XMax.
     */
    public double getXMax() {
        return xMax;
    }

    /**
     * <code>getter</code> for property YMax.
     * @return Value for property YMax.
     */
    public double getYMax() {
        return yMax;
    }

    /**
     * <code>getter</code> for property YMin.
     * @return Value for property YMin.
     */
    public double getYMin() {
        return yMin;
    }

    public ObjectList getPoints() {
        return points;
    }
}
