package CVS.accounts.combo;

import CVS.ComponentsV2.ActionCallback;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;

/**
 * An order entry part that checks an order against the selected account and reports feature
 * support.
 */
public interface OrderComponent
{
  /**
   * DefaultOrderComponent fires these listeners from refreshAll.
   */
  void addComponent(SimpleListener listener);
  
  void removeComponent(SimpleListener listener);
  
  boolean supports(OrderFeature feature, OrderOrigin origin);

  /**
   * Validates the order entry components for the current order entry status.
   *
   * @param order The MultiLegOrder.
   * @param selectedAccount the selected account description.
   * @throws Exception if the state of any fields is invalid.
   */
  void validate(MultiLegOrder order, AccountDescription selectedAccount);
  
  ActionCallback getPanel();
  void refresh();
  
  /**
   * Return if this component is active or not.
   */
  boolean isActive();
  /**
    * Return the display mode of this component
    */
  DisplayMode2 getDisplayMode();
}
