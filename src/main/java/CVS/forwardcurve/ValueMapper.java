package CVS.forwardcurve;

/**
 * Value mapper interface for converting pixel coordinates and values.
 */
interface ValueMapper {
    /**
     * Converts pixel to value.
     *
     * @param y pixel coordinate
     * @return value
     */
    double pixelToValue(int y);

    /**
     * Converts value to pixel.
     *
     * @param value value
     * @return pixel coordinate
     */
    int valueToPixel(double value);

    /**
     * Converts pixel to time.
     *
     * @param x pixel coordinate
     * @return time
     */
    long pixelToTime(int x);

    /**
     * Converts time to pixel.
     *
     * @param time time
     * @return pixel coordinate
     */
    int timeToPixel(long time);
}
