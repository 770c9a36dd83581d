/*
 * Queues a FocusTopTask with invokeLater when the cancel/replace dialog gains an ancestor, so
 * focus moves to the dialog's default field or button after it is shown.
 */
package CVS.order.cxlr;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;
import CVS.util.SwingUtils;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

class ShowFocusTopListener extends AncestorListenerAdapter{
    final CancelReplaceOrderPreview owner;//dialog that receives initial focus
    
    ShowFocusTopListener(CancelReplaceOrderPreview context){
        Objects.requireNonNull(context);
        owner=context;
    }
    @Override
    public void handleAdded(AncestorEvent event){
        SwingUtils.invokeLater(new FocusTopTask(this));
    }
}
