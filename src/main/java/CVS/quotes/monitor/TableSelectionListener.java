/*
 * Clears the table's selection on each selection change except while a drag is active, so
 * selections made outside a drag are undone at once.
 */
package CVS.quotes.monitor;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener {

    final QuoteTable table;

    TableSelectionListener(final QuoteTable table)
    {
        this.table = Objects.requireNonNull(table);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if(table.isDragActive() == false)
            table.clearSelection();
    }
}
