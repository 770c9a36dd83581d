/*
 * Exposes the preview panel's order, account model, current leg contract and status bar through
 * the OrderContext interface, and decides for each field whether it may be edited for the selected
 * account's feed.
 */
package CVS.order.cxlr;

import CVS.contract.Contract;
import CVS.r.order.MultiLegOrder;
import CVS.order.FeedSource;
import CVS.orderentry5.OrderContext;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

class ContextDelegate implements OrderContext{
    final OrderPreviewPanel context;//order preview panel
    
    ContextDelegate(OrderPreviewPanel context){
        Objects.requireNonNull(context);
        this.context=context;
    }
    @Override
    public MultiLegOrder getOrder(){
        return context.order;
    }
    @Override
    public AccountDescription getPanel(){
        return context.getModel();
    }
    @Override
    public Contract getContract(){
        return context.order.getCurrentLegSecurity();//current contract
    }
    @Override
    public StatusMessagePanel getOrderInfo(){
        return context.statusBar;//status message panel
    }
    @Override
    public boolean canTrade(String field){
        AccountDescription sel=context.getModel();
        // A null field name or no selected account imposes no restriction.
        if (field==null||sel==null){
            return true;
        }
        FeedSource feed=sel.getProvider();
        // Only the QOR, PTS and QST_FIX feeds are restricted; any other feed allows every field.
        if (feed!=FeedSource.QOR&&feed!=FeedSource.PTS&&
            feed!=FeedSource.QST_FIX){
            return true;
        }
        //these feeds only allow the listed fields
        if ("account".equals(field)||"Quantity".equals(field)||
            "Call".equals(field)||"Put".equals(field)||"Strike".equals(field)
            ||"Session".equals(field)||"Open_Close".equals(field)){
            return true;
        }
        // Names match case-sensitively, so on a PTS account "Strike" returns true while "Price" or
        // "quantity" returns false.
        return false;
    }
}
