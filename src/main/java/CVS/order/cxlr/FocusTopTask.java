package CVS.order.cxlr;

import CVS.orderentry.OrderEditorPanel;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils2;

import java.awt.Component;
import java.util.Objects;

/**
 * Focuses the control chosen by the dialog's focus settings.
 */
class FocusTopTask extends RunnableTask{
    final ShowFocusTopListener owner;//listener that scheduled this task
    
    FocusTopTask(ShowFocusTopListener context){
        Objects.requireNonNull(context);
        owner=context;
    }
    @Override
    public void execute(){
        // The checks run in order and the first true one wins.
        if (owner.owner.isDefaultFocusQuantity()){
            //now set focus to quantity field
            OrderEditorPanel field=owner.owner.quantityFields[0];
            if (field!=null){
                Component q=
                    SwingUtils2.findFocusableComponent(field);
                if (q!=null){
                    q.requestFocus();
                }
            }
        }else if (owner.owner.isDefaultFocusPrice()){
            //now set focus to price field
            if (owner.owner.priceField!=null){
                Component p=
                    SwingUtils2.findFocusableComponent(owner.owner.priceField);
                if (p!=null){
                    p.requestFocus();
                }
            }
        }else if (owner.owner.isDefaultFocusYes()){
            //now set focus to submit button
            owner.owner.submitPanel.focusButton("Submit");    
        }else if (owner.owner.isDefaultFocusNo()){
            //now set focus to cancel button
            owner.owner.submitPanel.focusButton("Cancel");            
        }
    }
}
