/*
 * Geometry that TableOverlay computes and paints from; its updates lock on the instance.
 */
package CVS.H.chart.overlay;

class TableLayout {
    int margin;
    int columnGap;
    int rowGap;
    int rowCount;
    int columnCount;
    int rowHeight;
    int[] columnWidths;

    TableLayout(TableOverlay overlay) {
    }
}
