/*
 * Answers feature checks for the preview panel by asking OrderEntryAPI whether an action is
 * allowed for the current leg's contract and the account selected in the account panel. On refresh
 * it refits and repacks the panel and updates the contingency editor's title color.
 */
package CVS.order.cxlr;

import CVS.ComponentsV2.ActionCallback;
import CVS.accounts.combo.DefaultOrderComponent;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

class OrderValidationRule extends DefaultOrderComponent{
    final OrderPreviewPanel context;
    
    OrderValidationRule(OrderPreviewPanel context){
        Objects.requireNonNull(context);
        this.context=context;
    }
    @Override
    public boolean supports(OrderFeature key,OrderOrigin value){
        //parse rules in provider based on current context
        OrderEntryAPI provider=OrderEntryAPI.getInstance();
        // The account is read on each call, so a change of selection takes effect immediately.
        AccountDescription acc=context.accountPanel.getSelectedAccount();
        return provider.isActionAllowed(context.order.getCurrentLegSecurity(),
            acc,key,value);
    }
    @Override
    public ActionCallback getPanel(){
        return context;
    }
    @Override
    public void refresh(){
        //update panel views
        context.fitWindowSize();
        context.repack();
        context.contingencyEditor.updateTitleColor();
    }
}
