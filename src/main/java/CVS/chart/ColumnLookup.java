/*
 * Describes a set of columns: their count, and each column's type byte, width and name.
 */
package CVS.chart;

interface ColumnLookup {
    int columnCount();
    byte typeOf(int col);
    int widthOf(int col);
    String nameOf(int col);
}
