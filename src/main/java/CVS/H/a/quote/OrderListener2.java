package CVS.H.a.quote;

import CVS.dom.connection.CVSOrder;

/**
 * Receives each published order instance after OrderManager changes its state.
 */
public interface OrderListener2 {  //notified when an order has been updated

   /**
    * Called directly on the thread running the OrderManager method that made the change.
    */
   void onOrderUpdate( CVSOrder order);

}
