package CVS.whatif.plotter;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Represents an interpolated curve based on a collection of points for a given series. A binary search over the
 * points, which are ordered by their x value, finds the two points enclosing a given x position; the y value is then
 * interpolated linearly between them according to the formula <blockquote><code>y  =  y1 +
 * (y2 - y1) * (x - x1) / (x2 - x1)</code></blockquote>
 */
class InterpolatedCurve extends LifecycleObject {
    /**
     * The parent object to which the current curve belongs.
     */
    private ChartSeries series;

    /**
     * The list operating as buffer with all points that have been calculated for the series. The points in this list
     * are expected in ascending order according to their x value to allow for a quick lookup through a binary search
     * operation.
     */
    private ObjectList curveBuffer;

    /**
     * Creates a new instance of the object and calculates the internal points series according to the given series.
     *
     * @param series   The series whose model is used to calculate the points.
     * @param settings Formula used to calculate the series of (x, y) points.
     * @param type     The model passed on to the series builder.
     */
    public InterpolatedCurve(ChartSeries series, ValueFunction settings, StyleLevel type) {
        this.series = series;
        this.curveBuffer = new ObjectList();
        // series is assigned first because rebuild reads series.getModel().
        rebuild(settings, type);
    }

    /**
     * Creates a new instance of the object by copying all available points from the given provider into the
     * object's own buffer.
     *
     * @param series The series to which the curve belongs.
     * @param points The points that need to be used for the interpolated curve.
     */
    public InterpolatedCurve(ChartSeries series, ObjectListView points) {
        this.series = series;
        // Points are taken in the given order and not sorted, so the caller must supply them
        // ascending by x.
        this.curveBuffer = new ObjectList(points.size());
        curveBuffer.addAll(points);
    }

    /**
     * Releases all held objects and dereferences everything else.
     */
    @Override
    public void release() {
        if(isReleased2())
            return;

        curveBuffer.release();
        super.release();
    }

    /**
     * Returns the series from whose data this object was created.
     *
     * @return The currently used chart series.
     */
    public ChartSeries getSeries() {
        return series;
    }

    /**
     * Returns the underlying view of all points that make up the current curve.
     *
     * @return A view on the internal list of all points in this curve.
     */
    public ObjectListView getCurve() {
        return curveBuffer.getView();
    }

    /**
     * Recalculates the internal collection of points for the curve.
     *
     * @param settings Formula used to calculate the series of (x, y) points. The model of the series is used as
     *                 reference point for the calculations.
     * @param type     The model passed on to the series builder.
     */
    private void rebuild(ValueFunction settings, StyleLevel type) {
        PayoffSeriesBuilder builder = new PayoffSeriesBuilder(settings, type);
        ObjectListView points = builder.buildSeries(series.getModel());

        // clear and addAll run under a single lock on the buffer.
        synchronized(curveBuffer) {
            curveBuffer.clear();
            curveBuffer.addAll(points);
        }

        // The builder is released only after its points have been copied into the buffer.
        builder.release();
    }

    /**
     * Does the linear interpolation within the supplied bounding interval, defined by the inclusive indexes
     * <code>startingIndex1</code> and <code>endingIndex3</code>. While the interval holds more than two points, it is
     * split at its middle point and the search continues recursively in the half that contains <code>x</code>.
     *
     * @param x              The x reference value for which the method will return a y value.
     * @param buffer         The list containing all points of the current curve.
     * @param startingIndex1 The inclusive starting index of the interval used for the current estimation.
     * @param endingIndex3   The inclusive ending index of the interval used for the current estimation.
     * @return The method will return one of the following values:
     *         <ul>
     *         <li>if the window is invalid (the first index is above the last index), it returns <code>NaN</code></li>
     *         <li>if the interval only has one point, the y value of that point</li>
     *         <li>if the interval has two points, the y value of the point whose x value equals <code>x</code>, or
     *         else the value linearly interpolated between both points</li>
     *         <li>if the x value of the middle point equals <code>x</code>, the y value of the middle point</li>
     *         <li>otherwise the result for the sub-interval <code>[middle, index3]</code> if the middle x value is
     *         smaller than <code>x</code>, or for <code>[index1, middle]</code> if it is bigger</li>
     *         </ul>
     */
    private double interpolateBetween(double x, ObjectListView buffer,
                                      int startingIndex1, int endingIndex3) {
        int midpoint;
        double result = Double.NaN;

        // Only reached for an empty buffer, where the end index is -1.
        if(startingIndex1 > endingIndex3)
            return result;

        // A single point answers every x, including values outside the curve.
        if(startingIndex1 == endingIndex3) {
            return ((PayoffPoint)buffer.get(startingIndex1)).getY();
        }

        // Both halves keep the midpoint, so the interval shrinks until two neighbouring points
        // remain, e.g. 0..4, then 2..4, then 3..4. This takes about log2(n) calls.
        midpoint = (startingIndex1 + endingIndex3) / 2;

        //the base case: two neighbouring points enclose the value
        if(startingIndex1 + 1 == endingIndex3) {
            PayoffPoint point1 = (PayoffPoint)buffer.get(startingIndex1);
            PayoffPoint point3 = (PayoffPoint)buffer.get(endingIndex3);

            // Linear interpolation, e.g. points (1, 10) and (3, 20) at x = 2 give 10 + (20 - 10) *
            // (2 - 1) / (3 - 1) = 15. An x outside the curve ends between the two outermost points
            // on its side and is extrapolated along their line.
            if(Double.compare(point1.getX(), x) == 0)
                result = point1.getY();
            else if(Double.compare(point3.getX(), x) == 0)
                result = point3.getY();
            else
                result = point1.getY() + (point3.getY() - point1.getY()) * (x - point1.getX()) / (point3.getX() - point1.getX());

            return result;
        }

        //otherwise
        //check the state of the middle point of the current interval
        PayoffPoint middlePoint = (PayoffPoint)buffer.get(midpoint);
        double xMiddle = middlePoint.getX();

        // Double.compare ranks -0.0 below 0.0 and NaN above every value, so a NaN x always
        // continues into the right half.
        int comparison = Double.compare(xMiddle, x);

        //we've stumbled on the exact value - returns this immediately
        if(comparison == 0)
            return middlePoint.getY();

        //the current model is inside the [midpoint, index3] (close to right bound)
        if(comparison < 0)
            return interpolateBetween(x, buffer, midpoint, endingIndex3);
        else //the current model is inside the [index1, midpoint] (close to left bound)
            return interpolateBetween(x, buffer, startingIndex1, midpoint);
    }

    /**
     * Returns the interpolated y position of the curve at the given x coordinate.
     *
     * @param x The x coordinate of the expected result.
     * @return The interpolated y coordinate or <code>NaN</code> if there is no way to tell what the y value might be.
     */
    public double interpolate(double x) {
        double result = Double.NaN;
        ObjectListView buffer = getCurve();

        // An empty curve passes -1 as the end index and yields NaN.
        result = interpolateBetween(x, buffer, 0, buffer.size() - 1);
        buffer = null;
        return result;
    }
}
