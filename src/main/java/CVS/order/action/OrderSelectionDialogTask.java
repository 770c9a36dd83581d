/*
 * Lets the user pick which of several orders to activate, in a dialog that lists them in sections
 * labelled by account. It writes whether the dialog was accepted, and the chosen orders, into the
 * shared ActivationResult, which ActivateParkedOrderAction reads after the task runs.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.orderentry.CancelReplaceDialog;
import CVS.dom.connection.CVSOrder;
import CVS.util.RunnableTask;

import java.util.HashMap;

class OrderSelectionDialogTask extends RunnableTask 
{
    final ObjectListView orders;
    final ActivationResult result;
    
    OrderSelectionDialogTask( final ActivateParkedOrderAction dialog, final ObjectListView orders, final ActivationResult result ) {
        this.orders = orders;
        this.result = result;
    }
    
    @Override
    public void execute() {
        CancelReplaceDialog dialog = new CancelReplaceDialog( Messages.getMessage("OrderEntry", "What orders do you want to activate?"), true );
        
        // Needs a non-empty list; the caller runs this task only for two or more orders.
        final String firstAccountNumber = ((CVSOrder) orders.get(0)).getAccount().getDescription();
        String sectionLabelText = null;
        
        
        {
            HashMap<String, String> propertyMap = new HashMap<String, String>(1);
            propertyMap.put("account", firstAccountNumber);
            sectionLabelText = Messages.getMessage("OrderEntry", "account number label", propertyMap);
        }

        dialog.addSectionLabel(sectionLabelText);
            
        
        String accountNumber = firstAccountNumber;
        
        ObjectList group = new ObjectList();
        
        // orders are grouped per account, each group under its own label
        for( CVSOrder order : (Iterable<CVSOrder>) orders ) {
            
            // Only consecutive orders are grouped: accounts A, A, B, A give sections A with 2
            // orders, B with 1 and A again with 1.
            if( order.getAccount().getDescription().equals(accountNumber) ) {
                group.add(order);
                continue;
            }
            
            // The finished group is added before the next label so its items sit under their own
            // account's label.
            dialog.addItems( group.getView() );
            group.clear();
            
            accountNumber = order.getAccount().getDescription();
            
            HashMap<String, String> propertyMap = new HashMap<String, String>(1);
            propertyMap.put("account", accountNumber);
            sectionLabelText = Messages.getMessage("OrderEntry", "account number label", propertyMap);

            dialog.addSectionLabel(sectionLabelText);
            
            group.add(order);
        }
        
        // The loop adds a group only when the account changes, so the last group is added here.
        dialog.addItems( group.getView() );
        
        dialog.showPopupTitled( CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Activate Orders"), true);
        result.done = dialog.isAccepted();
        result.orders = dialog.getContracts();
        
        dialog.dispose();
    }
}
