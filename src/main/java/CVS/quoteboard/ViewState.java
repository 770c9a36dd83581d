/*
 * Plain mutable holder for a view's flags, first row and column, counts and scroll offsets.
 */
package CVS.quoteboard;

class ViewState {

    boolean active;

    boolean dirty;

    int firstRow;

    int firstColumn;

    int rowCount;

    int columnCount;

    int scrollX;

    int scrollY;

    ViewState() {}
}
