package CVS.order.entry.widgets;

import CVS.contract.Contract;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry5.OrderContext;
import CVS.order.cxlr.StatusMessagePanel;
import CVS.r.order.MultiLegOrder;
import CVS.order.FeedSource;

import java.util.Objects;

/**
 * Reads the owner's fields on every call, so callers always see the current order and status
 * panel.
 */
class OrderContextAdapter implements OrderContext {

   final OrderPreviewPanel owner;

   OrderContextAdapter(OrderPreviewPanel owner) {
      this.owner = owner;
      Objects.requireNonNull(this.owner);
   }

   /**
    * Get the current order.
    *
    * @return The current order.
    */
   @Override
   public MultiLegOrder getOrder() {
      return owner.order;
   }

   /**
    * Get the account description information for the order.
    *
    * @return The account description information for the order.
    */
   @Override
   public AccountDescription getPanel() {
      return owner.getModel();
   }

   /**
    * Get the current contract being ordered.
    *
    * @return The current contract being ordered.
    */
   @Override
   public Contract getContract() {
      // Requires owner.order to be non-null, whereas getOrder simply returns it.
      return owner.order.getCurrentLegSecurity();
   }

   /**
    * Get the UI status message.
    *
    * @return The status message panel.
    */
   @Override
   public StatusMessagePanel getOrderInfo() {
      return owner.statusPanel;
   }

   /**
    * Check whether the given feature is available for trading on this instrument.
    *
    * @param type the type of feature to check availability for (qty, price, etc.)
    * @return true if it is available, otherwise returns false.
    */
   @Override
   public boolean canTrade(String type) {
      // Defaults to true, including for a null type or a missing account description.
      boolean result = true;
      AccountDescription desc = owner.getModel();
      if (type != null && desc != null) {
         FeedSource provider = desc.getProvider();
         // Only these providers are restricted, to the exact case-sensitive types "account",
         // "Quantity" and "Session".
         if (provider == FeedSource.QOR || provider == FeedSource.PTS || provider == FeedSource.QST_FIX) {
            if ("account".equals(type) || "Quantity".equals(type) || "Session".equals(type)) {
               result = true;
            } else {
               result = false;
            }
         }
      }
      return result;
   }
}
