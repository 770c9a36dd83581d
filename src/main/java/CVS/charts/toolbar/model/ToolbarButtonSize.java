/*
 * Two toolbar button sizes, each carrying a size value of 16 or 32, read through getSize.
 */
package CVS.charts.toolbar.model;

public enum ToolbarButtonSize {
    SMALL(16), BIG(32);

    private final int size;

    ToolbarButtonSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
