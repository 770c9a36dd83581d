/*
 * Converts between data values and pixel positions with a linear map from a value rectangle onto a
 * pixel rectangle. setBounds and setPixels normalise their input and replace the whole range
 * object, and the four conversion methods read the current objects to map X left-to-right and Y
 * bottom-to-top. Both ranges start at zero size, so until they are set every conversion returns
 * the low edge.
 */
package CVS.whatif.plotter;

import CVS.LifecycleObject;

class AxisMapper extends LifecycleObject {
    private ValueRange bounds;
    private PixelRange pixels;

    public AxisMapper() {
        pixels = new PixelRange(this, 0, 0, 0, 0);
        bounds = new ValueRange(this, 0, 0, 0, 0);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        super.release();
    }

    public PixelRange getPixels() {
        return pixels;
    }

    /**
     * NaN limits become 0 and reversed pairs are swapped, so the stored min never exceeds max
     * under Double.compare; infinite limits pass through unchanged.
     */
    public void setBounds(double minX, double maxX, double minY, double maxY) {

        if (Double.isNaN(maxY)) maxY = 0;
        if (Double.isNaN(minY)) minY = 0;
        if (Double.isNaN(maxX)) maxX = 0;
        if (Double.isNaN(minX)) minX = 0;

        if (Double.compare(minY, maxY) > 0) {
            final double temp = minY;
            minY = maxY;
            maxY = temp;
        }

        if (Double.compare(minX, maxX) > 0) {
            final double temp = minX;
            minX = maxX;
            maxX = temp;
        }
        bounds = new ValueRange(this, minX, maxX, minY, maxY);
    }

    /**
     * Negative edges are clamped to 0 before the swap, so the stored rectangle has left <= right
     * and top <= bottom with no negative coordinate.
     */
    public void setPixels(int left, int right, int top, int bottom) {
        if (left < 0) left = 0;
        if (right < 0) right = 0;
        if (top < 0) top = 0;
        if (bottom < 0) bottom = 0;

        if (top > bottom) {
            int temp = top;
            top = bottom;
            bottom = temp;
        }

        if (left > right) {
            int temp = left;
            left = right;
            right = temp;
        }
        pixels = new PixelRange(this, left, right, top, bottom);
    }

    public int toPixelX(final double value) {

        // Each field is read once, so one call uses a single pixel range and value range even if a
        // setter replaces a field meanwhile; the other conversions do the same.
        final PixelRange pixelRange = pixels; // pixel range to apply
        final ValueRange valueRange = bounds; // value range to apply

        int x;
        // Rounded and not clamped: bounds X 0..10 and pixels 20..120 give value 2.5 -> 20 +
        // round(2.5*100/10) = 45; values outside the bounds land outside the pixels, and a
        // zero-width value range returns left.
        if (Double.compare(valueRange.getMinX(), valueRange.getMaxX()) != 0)
            x = pixelRange.getLeft() + (int) Math.round(
                    (value - valueRange.getMinX()) * (pixelRange.getRight() - pixelRange.getLeft())
                            / (valueRange.getMaxX() - valueRange.getMinX()));
        else
            x = pixelRange.getLeft();

        return x;
    }

    public double toValueX(final int pixel) {
        final PixelRange pixelRange = pixels;  // pixel range to apply
        final ValueRange valueRange = bounds; // value range to apply

        double value;

        // Inverse of toPixelX without rounding: with the same ranges, pixel 45 -> 0 + 25*10/100 =
        // 2.5; a zero-width pixel range returns minX.
        if (pixelRange.getLeft() != pixelRange.getRight())
            value = valueRange.getMinX() + (pixel - pixelRange.getLeft())
                    * (valueRange.getMaxX() - valueRange.getMinX()) / (pixelRange.getRight() - pixelRange.getLeft());
        else
            value = valueRange.getMinX();

        return value;
    }

    public int toPixelY(final double value) {

        final PixelRange pixelRange = pixels; // pixel range to apply
        final ValueRange valueRange = bounds; // value range to apply

        int y;

        // Values grow upward while pixels grow downward, so the offset is subtracted from bottom:
        // bounds Y 0..50 with top 10 and bottom 110 give value 25 -> 110 - round(25*100/50) = 60.
        if (Double.compare(valueRange.getMinY(), valueRange.getMaxY()) != 0) y = pixelRange.getBottom()
                - (int)
                Math.round((value - valueRange.getMinY()) * (pixelRange.getBottom()
                        - pixelRange.getTop()) / (valueRange.getMaxY() - valueRange.getMinY()));
        else
            y = pixelRange.getBottom();

        return y;
    }

    public double toValueY(final int pixel) {

        final PixelRange pixelRange = pixels; // pixel range to apply
        final ValueRange valueRange = bounds; // value range to apply
        double value;

        // Measures from bottom as toPixelY does: pixel 60 -> 0 + (110-60)*50/100 = 25; a
        // zero-height pixel range returns minY.
        if (pixelRange.getTop() != pixelRange.getBottom()) value = valueRange.getMinY() + (pixelRange.getBottom()
                - pixel) * (valueRange.getMaxY() - valueRange.getMinY()) / (pixelRange.getBottom()
                - pixelRange.getTop());
        else
            value = valueRange.getMinY();

        return value;
    }
}
