/*
 * Handles the quote table losing focus: unless an early return applies, a drag selection still in
 * progress is wiped from both the row and column selection models. The early returns cover a
 * missing content pane, pending frame changes, focus moving to the table's own contract field, no
 * lead column, and a lead column whose header is the contract field.
 */
package CVS.quotes.monitor;

import CVS.workspace.AbstractContentPane;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

class TableFocusLostListener implements FocusListener
{
    final QuoteTable table;

    TableFocusLostListener(final QuoteTable table)
    {
        this.table = Objects.requireNonNull(table);
    }

    @Override
    public void focusGained(FocusEvent e)
    {
    }

    @Override
    public void focusLost(FocusEvent event)
    {
        AbstractContentPane cp = table.contentPane;
        if (cp == null)
            return;
        if (cp.hasFrameChanges())
            return;

        // Focus passing to the table's own contract field is ignored, which keeps the selection.
        if ((event.getOppositeComponent() instanceof ContractEditorField) &&
                        ((ContractEditorField) event.getOppositeComponent()).equals(table.contractField))
            return;

        // The lead column of the selection is -1 when there is none, which is checked next.
        int row = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();

        if (row < 0)
            return;

        if (((CellData) table.getColumnModel().getColumn(row).getHeaderValue()).getValue() == QuoteField.CONTRACT)
            return;

        // Force a drag selection in progress to be removed.
        if (table.isDragActive())
        {
            // Both models are set adjusting first, so listeners see the clearing as one settled
            // change when the flags drop at the end.
            table.getSelectionModel().setValueIsAdjusting(true);
            table.getColumnModel().getSelectionModel().setValueIsAdjusting(true);
            table.getSelectionModel().clearSelection();
            table.getColumnModel().getSelectionModel().clearSelection();
            table.getSelectionModel().setAnchorSelectionIndex(-1);
            table.getSelectionModel().setLeadSelectionIndex(-1);
            table.getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
            table.getColumnModel().getSelectionModel().setLeadSelectionIndex(-1);
            table.getSelectionModel().setValueIsAdjusting(false);
            table.getColumnModel().getSelectionModel().setValueIsAdjusting(false);
        }
    }
}
