/*
 * Public callback receiving a selected row index and a location value.
 */
package CVS.rfq;

public interface SelectionListener {

    void onSelectionChanged( int selectedRow, int location );
}
