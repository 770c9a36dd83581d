package CVS.q.q.depthofmarket;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

/**
 * When focus leaves the table, its selection is dropped. Gaining focus does nothing, so the
 * selection is not restored.
 */
class FocusRefreshListener implements FocusListener {        
    // called from event-dispatching thread


    final DomTable table;


    /**
     * @param domTable the table
     */
    FocusRefreshListener(DomTable domTable) {

        Objects.requireNonNull(domTable);
        table = domTable;

    }
    
    @Override
    public void focusGained( FocusEvent event ) {
    }

    @Override
    public void focusLost( FocusEvent event ) {

        // dismiss any existing selection when focus is lost
        table.clearSelection();

    }

}
