package CVS.quotes.monitor;

import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Objects;

import javax.swing.DefaultCellEditor;

class TableCellEditor2 extends DefaultCellEditor {

    final QuoteTable table;
    /**
     * Creates a new cell editor for use in quote tables.
     *
     * @param field     The field to be used to edit the cell contents.
     */
    public TableCellEditor2(final QuoteTable table, final FreeTextField field)
    {
        super(field);
        this.table = Objects.requireNonNull(table);
    }

    /**
     * Return {@code true} to indicate that the item associated with
     * the event can be edited.
     *
     * @param event The event to be tested.
     *
     * @return {@code true} if the object can be edited.
     */
    @Override
    public boolean isCellEditable(final EventObject event)
    {
        if(event instanceof MouseEvent)
        {
            final MouseEvent mouseEvent = (MouseEvent) event;

            // A single click never edits; double clicks, other mouse events and keyboard events
            // always do.
            if(mouseEvent.getClickCount() == 1)
                return false;
            else if(mouseEvent.getClickCount() >= 2)
                return true;
        }

        return true;
    }
}
