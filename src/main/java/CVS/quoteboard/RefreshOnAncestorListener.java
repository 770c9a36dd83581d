/*
 * Calls the board's editor-popup refresh whenever an ancestor of the listened component is moved
 * or removed; an ancestor being added triggers nothing. The board must be non-null.
 */
package CVS.quoteboard;

import java.util.Objects;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class RefreshOnAncestorListener implements AncestorListener
{
    final QuoteBoard table;
    
    RefreshOnAncestorListener(final QuoteBoard t) {
        Objects.requireNonNull(t);
        this.table = t;
    }
    
    @Override
    public void ancestorAdded(final AncestorEvent event) {
    }
    
    @Override
    public void ancestorRemoved(final AncestorEvent event) {
        this.table.refreshEditorPopup();
    }
    
    @Override
    public void ancestorMoved(final AncestorEvent event) {
        this.table.refreshEditorPopup();
    }
}
