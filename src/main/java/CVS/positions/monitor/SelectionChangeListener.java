/*
 * Bridges Swing list selection events to SelectionMonitor: every valueChanged, including events
 * while the selection is still adjusting, calls onSelectionChanged, which works out the change
 * itself.
 */
package CVS.positions.monitor;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener
{
    final SelectionMonitor selectionMonitor;
    
    SelectionChangeListener(SelectionMonitor selectionMonitor)
    {
        Objects.requireNonNull(selectionMonitor);
        this.selectionMonitor = selectionMonitor;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent ev)
    {
        selectionMonitor.onSelectionChanged();
    }
}
