/*
 * Passes session events from the validator's connection back to its ExchangeValidator: it sets the
 * validator's status and notifies the validator's listeners. Only onError acts; the other two
 * callbacks ignore their events.
 */
package CVS.quotes;

import CVS.r.api.SessionEventListener;
import CVS.order.event.OrderEvent;
import CVS.order.event.StatusHolder;
import CVS.r.order.AccountDescriptor;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;

import java.util.Objects;

/**
 * Simple listener - invokes some events on ext exchange validator
 */
class ExchangeValidatorListener implements SessionEventListener {

   // data
   final ExchangeValidator validator;
   
   /**
    * @param exchangeValidator validator to update
    */
   ExchangeValidatorListener(ExchangeValidator exchangeValidator) {
      // Fails at construction, so callbacks can use the validator without checking for null.
      Objects.requireNonNull(exchangeValidator);
      this.validator = exchangeValidator;
   }
   
   @Override
   public void onError(AccountDescriptor session) {
      // update connection status
      if (session != null) {               
         // Only CONNECTED and DISCONNECTED change the status; other states leave it and the
         // listeners untouched.
         if (session.getKind() == ConnectionState.CONNECTED) {
            this.validator.status = ConnectionStatus.ONLINE;
            this.validator.notifyStatusListeners();
         } else if (session.getKind() == ConnectionState.DISCONNECTED) {
            this.validator.status = ConnectionStatus.OFFLINE;
            this.validator.notifyStatusListeners();
            // check category
            if (session.getCategory() == DisconnectReason.SERVER_ACTION_CONNECTED_FROM_SOMEWHERE_ELSE || session.getCategory() == DisconnectReason.SERVER_ACTION_UNKNOWN_REASON) {
               // For these two server-side reasons the connection is also logged out. Because the
               // status is already OFFLINE, a later connect will log in again.
               if (this.validator.connection != null) {
                  this.validator.connection.logout();
               }
            }
         }
      }
   }
   
   @Override
   public void onStatus(StatusHolder holder) {      
   }
   
   @Override
   public void onEvent(OrderEvent event) {
   }
}
