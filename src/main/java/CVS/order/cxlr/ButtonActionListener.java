/*
 * Maps the start and stop events of a start/stop control to the owning cancel/replace preview's
 * "Submit" and "Cancel" actions.
 */
package CVS.order.cxlr;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

class ButtonActionListener implements StartStopListener{
    final CancelReplaceOrderPreview owner;//callback due an event at button
    
    ButtonActionListener(CancelReplaceOrderPreview context){
        Objects.requireNonNull(context);
        owner=context;
    }
    @Override
    public void onStart(){
        owner.handleAction("Submit");
    }
    @Override
    public void onStop(){
        owner.handleAction("Cancel");
    }
}
