/*
 * Finds the account description to use when OrderEntrySettings has the account override switched
 * on. The chain is: settings present, override enabled, the current trading mode from
 * OrderEntryController, the stored account for that mode, then OrderEntryAPI.getAccountForRefMode.
 * A missing link at any step returns null, and so does any exception, which is reported first.
 */
package CVS.orderentry.settings;

import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;

/**
 * Utility class used to retrieve default account information (when the default account must be overriden).
 *
 */
public class OverrideAccountResolver {


    /**
     * Private constructor, so callers use only the static method.
     */
    private OverrideAccountResolver(){
    }


    public static AccountDescription resolveOverrideAccount(OrderEntrySettings settings){


        OrderEntryController controller;
        TradingMode tmode;
        MessageView account;
        OrderEntryAPI api;

        AccountDescription answer = null;


        try {


            if(settings == null){
                return answer;
            }

            if(!settings.getOverrideAccount()){
                return answer;
            }

            //-- get trading mode
            controller = OrderEntryController.getInstance();
            tmode = controller.getTradingMode();
            if(tmode == null){
                return answer;
            }
            
            //-- get account message            
            account = settings.getAccount(tmode);
            if(account == null){
                return answer;
            }

            api = OrderEntryAPI.getInstance();
            if(api != null){
                // The stored MessageView is resolved together with the current mode into a full
                // account description.
                answer = api.getAccountForRefMode(account, tmode);
            }
            
        } catch(Throwable x){

              ErrorReporter.report(x, OverrideAccountResolver.class, "QM - Order Entry Tool - get override account descriptor");
        }


        return answer;
    }


}
