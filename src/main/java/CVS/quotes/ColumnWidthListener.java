/*
 * Passes every property change of a table column, width or otherwise, to its header panel, which
 * merges them into one deferred relayout.
 */
package CVS.quotes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ColumnWidthListener
    implements PropertyChangeListener
{
    /**
     * Creates a new ColumnWidthListener object.
     */
    ColumnWidthListener(HeaderPanel headerpanel)
    {
        super();

        this.header = headerpanel;
    }

    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {
        header.scheduleResize();
    }
    final HeaderPanel header;
}
