/*
 * Answers feature checks for the cancel/replace preview by asking OrderEntryAPI about the contract
 * and account of that dialog's current order, not of an account selector. On refresh it resizes
 * the window, finishes layout and updates the status bar's title color.
 */
package CVS.order.cxlr;

import CVS.ComponentsV2.ActionCallback;
import CVS.accounts.combo.DefaultOrderComponent;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

class OrderValidationRule2 extends DefaultOrderComponent{
    final CancelReplaceOrderPreview owner;
    
    OrderValidationRule2(CancelReplaceOrderPreview context){
        Objects.requireNonNull(context);
        owner=context;
    }
    @Override
    public boolean supports(OrderFeature key,OrderOrigin value){
        //parse rules in provider based on current context
        OrderEntryAPI provider=OrderEntryAPI.getInstance();
        // Both the account and the contract are read from currentOrder on each call.
        AccountDescription acc=owner.currentOrder.getAccountRef();
        return provider.isActionAllowed(owner.currentOrder.getContract(),
            acc,key,value);
    }
    @Override
    public ActionCallback getPanel(){
        return owner;//rule supports order state for this dialog
    }
    @Override
    public void refresh(){
        //update panel views
        owner.resizeWindow();
        owner.finishLayout();
        owner.statusBarNew.updateTitleColor();
    }
}
