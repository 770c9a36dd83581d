/*
 * Turns a multi-leg order into an order action and submits it through the shared order entry
 * session. The preview mode comes from the Place Order preference.
 */
package CVS.ladder.view;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.properties.Property;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.action.Action2;

public class OrderPlacer {

  public static void placeOrder (AccountDescription account, MultiLegOrder order, ViewSettings settings, OrderEvent event) {
    MarketDepthPreferences preferences = settings.getPreferences();

    // send order through action API
    OrderEntryAPI api = OrderEntryAPI.getInstance();
    PreviewMode previewMode = PreviewMode.CUSTOM;
    
    // check how to place
    Property prop = preferences.getSettings().getProperty("Place Order");
    // Only these two exact setting strings map to NO_PREVIEW or PREVIEW; any other value keeps
    // CUSTOM.
    if (prop.getValue().equals("Enter the order immediately"))
      previewMode = PreviewMode.NO_PREVIEW;
    else if (prop.getValue().equals("Preview the order"))
      previewMode = PreviewMode.PREVIEW;
    
    Action2 action = OrderActionFactory.createAction(previewMode, account, order, null, event);
    api.getSession().submit(action, null);
  }

}
