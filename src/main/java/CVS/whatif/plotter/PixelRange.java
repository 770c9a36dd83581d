package CVS.whatif.plotter;

import java.util.Objects;

/**
 * The pixel edges of the plot area that AxisMapper maps values onto; y grows downward, so top is
 * the smaller y.
 */
class PixelRange {
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    PixelRange(AxisMapper owner, int left, int right, int top, int bottom) {
        Objects.requireNonNull(owner);
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }
}
