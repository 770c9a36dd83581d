package CVS.chart.rollover;

/**
 * Contains layout data for the Rollover box.
 * 
 */
class RolloverBoxLayout {

    /**
     * columns holds the row count and rows the column count; guarded by locking this object.
     */
    int columns;
    int rows;
    int[] columnWidths;
    int rowHeight;
    int columnGap;
    int rowGap;
    int margin;

    RolloverBoxLayout(final RolloverBox rolloverBox) {
        super();
        if (null == rolloverBox) {
            throw new NullPointerException();
        }
    } // constructor

} // class RolloverBoxLayout
