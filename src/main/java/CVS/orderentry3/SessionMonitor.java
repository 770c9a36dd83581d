/*
 * Keeps a multi-leg order, and the ticket panel that shows it, in step with an account state, a
 * price editor and an integer editor. The constructor builds the first order and registers
 * listeners, so a change on either editor calls refresh. refresh rebuilds the order from the
 * account and applies the current price and leg quantity. release removes the listeners.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.orderentry.OrderFactory;
import CVS.dom.connection.CVSOrder;
import CVS.contract.PriceEditor;
import CVS.r.order.MultiLegOrder;
import CVS.order.Side;

class SessionMonitor extends CVS.LifecycleObject {
   private RefreshActionListener actionListener;
   private ConnectionStateListener stateListener;
   private CVSOrder account;
   private PriceEditor connection;
   private IntegerEditor dispatcher;
   private MultiLegOrder orders;
   private TicketLinesPanel tracker;

   @Override
   public void release() {
      // Returns at once on repeat calls, so the panel is not disposed twice and the listeners are
      // not removed twice.
      if (isReleased2())
         return;
      tracker.dispose();
      dispatcher.removeListener(actionListener);
      actionListener = null;
      connection.removePriceListener(stateListener);
      stateListener = null;
      account = null;
      connection = null;
      dispatcher = null;
      super.release();
      return;
   }

   public SessionMonitor(CVSOrder account, PriceEditor connection, IntegerEditor dispatcher) {
      super();
      this.account = account;
      this.connection = connection;
      this.dispatcher = dispatcher;
      this.orders = buildOrders(account);
      this.tracker = new TicketLinesPanel(this.orders);
      this.actionListener = new RefreshActionListener(this);
      dispatcher.addListener(this.actionListener);
      this.stateListener = new ConnectionStateListener(this);
      connection.addPriceListener(this.stateListener);
      return;
   }

   public MultiLegOrder getOrders() {
      return this.orders;
   }

   public TicketLinesPanel getTracker() {
      return this.tracker;
   }

   private MultiLegOrder buildOrders(CVSOrder state) {
      MultiLegOrder order = OrderFactory.fromState(state);
      // every leg gets the opposite side of the source leg
      for (int leg = 0; leg < state.getLegCount(); leg++) {
         order.setLegInstrument(leg, state.getBuySell(leg) == Side.BUY ? Side.SELL : Side.BUY);
      }
      return order;
   }

   /**
    * Builds a fresh order each time instead of editing the old one. It shows the new order on the
    * panel before replacing the stored one.
    */
   final void refresh() {
      MultiLegOrder order = this.buildOrders(this.account);
      order.setPrice(this.connection.getValue());
      order.setCurrentLegQuantity(this.dispatcher.getValue());
      this.tracker.setTicket(order);
      this.orders = order;
      return;
   }
}
