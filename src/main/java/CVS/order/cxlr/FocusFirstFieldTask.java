/*
 * Runs after the preview panel is shown and moves focus to the panel's default target: the
 * quantity field, the price field, the Submit button or the Cancel button. The preferences are
 * checked in that order, and the first true one wins.
 */
package CVS.order.cxlr;

import CVS.orderentry.OrderEditorPanel;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils2;

import java.awt.Component;
import java.util.Objects;

class FocusFirstFieldTask extends RunnableTask{
    final AncestorFocusListener owner;//listener notifying task
    
    FocusFirstFieldTask(AncestorFocusListener parent){
        Objects.requireNonNull(parent);
        owner=parent;
    }
    @Override
    public void execute(){
        // Only the first quantity or price editor is considered, and focus goes to the first
        // focusable component found inside it.
        if (owner.context.isDefaultFocusQuantity()){
            //now set focus to quantity field
            OrderEditorPanel quantityField=owner.context.quantityFields[0];
            // A missing editor or no focusable child leaves focus unchanged.
            if (quantityField!=null){
                Component field=SwingUtils2.findFocusableComponent(quantityField);
                if (field!=null){
                    field.requestFocus();
                }
            }
        }else if (owner.context.isDefaultFocusPrice()){
            //now set focus to price field
            if (owner.context.priceFields!=null){
                Component field=SwingUtils2.findFocusableComponent(owner.context.priceFields[0]);
                if (field!=null){
                    field.requestFocus();
                }
            }
        }else if (owner.context.isDefaultFocusYes()){
            //now set focus to submit button
            owner.context.ticketButtons.focusButton("Submit");
        }else if (owner.context.isDefaultFocusNo()){
            //now set focus to cancel button
            owner.context.ticketButtons.focusButton("Cancel");
        }
    }
}
