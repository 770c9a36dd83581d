package CVS.chart.table;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.util.ErrorReporter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Keeps the dialog rather than the table because release sets the table field to null.
 */
class TableSelectionMouseListener extends MouseListenerAdapter{
    final TabularDataDialog dialog;

    TableSelectionMouseListener(TabularDataDialog dialog){
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    /**
     * If this mouse event was left cell click, clear the selection	
     */
    @Override
    public void handleClicked(MouseEvent e){
        // Only a plain left click clears the selection. Ctrl and shift clicks are left to the
        // table so it can extend the selection.
        if(e.getButton()==MouseEvent.BUTTON1
           && !e.isControlDown()
           && !e.isShiftDown()
           && dialog.table!=null){
            dialog.table.clearSelection();
        }
    }

    /**
     * If the pressed cell is already selected, clear the selection 
     */
    @Override
    public void handlePressed(MouseEvent e){
        try {
            if(e.getButton()==MouseEvent.BUTTON1
               && !e.isControlDown()
               && !e.isShiftDown()){
                int c = dialog.table.columnAtPoint(e.getPoint());
                int r = dialog.table.rowAtPoint(e.getPoint());
                // Pressing on an already selected cell drops the whole selection, so the press
                // starts a new one.
                if(dialog.table.isCellSelected(r,c)){
                    dialog.table.clearSelection();
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, TabularDataDialog.class, "Mouse pressed");
        }
    }
}
