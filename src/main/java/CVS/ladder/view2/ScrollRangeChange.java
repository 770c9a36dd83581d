package CVS.ladder.view2;

/**
 * One change of the ladder scroll bar's range: maximum, extent and position before and after.
 */
class ScrollRangeChange {
    private final int max;
    private final int extent;
    private final int position;
    private final int newMax;
    private final int newExtent;
    private final int newPosition;

    ScrollRangeChange(int max, int extent, int position, int newMax, int newExtent, int newPosition) {
        this.max = max;
        this.extent = extent;
        this.position = position;
        this.newMax = newMax;
        this.newExtent = newExtent;
        this.newPosition = newPosition;
    }

    public int getMax() {
        return max;
    }

    public int getExtent() {
        return extent;
    }

    public int getPosition() {
        return position;
    }

    public int getNewMax() {
        return newMax;
    }

    public int getNewExtent() {
        return newExtent;
    }

    public int getNewPosition() {
        return newPosition;
    }
}
