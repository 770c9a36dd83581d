/*
 * Layout numbers that StoriesTable computes under a lock and paints from.
 */
package CVS.chart.overlay.stories;

class TableLayout {
    int margin;
    int columnGap;
    int rowGap;
    int rows;
    int columns;
    int rowHeight;
    int[] columnWidths;

    TableLayout() {
    }
}
