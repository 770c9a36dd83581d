package CVS.workspace;

import CVS.contract.Contract;
import CVS.orderentry2.AccountDescription;

/**
 * Listener to frame level UI events such as contract selection,
 * account selection and order requests.
 */
public interface FrameEventListener2
{
   /**
    * The contract selection triggers this event.
    */
   void onContractChanged(ObservableBase entity, Contract fc, String intended_tab);

   /**
    * New account selected.
    */
   void onAccountChanged(ObservableBase entity, AccountDescription account);

   /**
    * Use this to indicate user would like to place a new order.
    */
   void onOrderRequested(ObservableBase entity, PlaceOrderRequest request);
}
