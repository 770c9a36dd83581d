/*
 * Called by TableSelectionListener with the selected row, or -1 when no row is selected.
 */
package CVS.conditionalorders;

public interface RowSelectionListener {

    public void rowSelected(int rowIdx);
}
