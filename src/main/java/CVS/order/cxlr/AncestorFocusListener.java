/*
 * Queues a FocusFirstFieldTask with invokeLater when the preview panel gains an ancestor.
 */
package CVS.order.cxlr;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;
import CVS.util.SwingUtils;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

class AncestorFocusListener extends AncestorListenerAdapter{
    final OrderPreviewPanel context;//order preview panel
    
    AncestorFocusListener(OrderPreviewPanel context){
        Objects.requireNonNull(context);
        this.context=context;
    }
    @Override
    public void handleAdded(AncestorEvent event){
        // Deferring the task lets focus be requested after the add has finished.
        SwingUtils.invokeLater(new FocusFirstFieldTask(this));
    }
}
