package CVS.orderentry3;

import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.r.order.MultiLegOrder;

/**
 * Keeps track of an order and an account.
 * 
 */
class OrderRow2 extends TicketAccountPair
{
   ///////////////////
   // Fields
   ///////////////////

   /** the order for this row (may differ from the original ticket) */
   private MultiLegOrder order;

   /** the account description for this order */
   private AccountDescription account3;

   ///////////////////
   // Constructors
   ///////////////////

   public OrderRow2(OrderEntryPanel panel, MultiLegOrder order, AccountDescription account3)
   {
      // The superclass receives the original pair. The fields here hold the current values and can
      // be replaced later.
      super(order, account3);
      this.order = order;
      this.account3 = account3;
   }

   ///////////////////
   // Public Methods (TicketAccountPair implementation)
   ///////////////////

   @Override
   public MultiLegOrder getTicket()
   {
      // Returns the latest order set through setOrder, not necessarily the ticket passed to the
      // constructor.
      return (order);
   }

   public void setOrder(MultiLegOrder order)
   {
      this.order = order;
   }

   @Override
   public AccountDescription getAccount()
   {
      return (account3);
   }

   @Override
   public void setAccount(AccountDescription account)
   {
      this.account3 = account;
   }

   ///////////////////
   // Other Public Methods (Object implementation)
   ///////////////////

   @Override
   public String toString()
   {
      // Delegates to the order, so a row with a null order throws here.
      return (order.toString());
   }
}
