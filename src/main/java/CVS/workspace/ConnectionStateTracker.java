/*
 * Turns an ExchangeValidator's connection status into a ConnectionState and passes each change on
 * to registered StateListener2 instances. An ONLINE status maps to RUNNING and any other status to
 * DISCONNECTED. The tracker subscribes to the validator as a status listener and recomputes the
 * state on every status callback. Listeners hear only real changes. release unsubscribes and drops
 * the validator, after which state updates and connect do nothing.
 */
package CVS.workspace;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.quotes.ConnectionState;
import CVS.quotes.ConnectionStatus;
import CVS.quotes.ConnectionStatusListener;
import CVS.quotes.ExchangeValidator;
import CVS.quotes.Identifiable;
import CVS.quotes.StateListener2;
import CVS.quotes.StateSource;

class ConnectionStateTracker extends LifecycleObject implements ConnectionStatusListener, Identifiable, StateSource {
   private ExchangeValidator validator;
   private ObjectList listeners;
   private ConnectionState connectionState;

   public ConnectionStateTracker(ExchangeValidator validator) {
      this.validator = validator;
      this.listeners = new ObjectList(1);
      this.connectionState = ConnectionState.DISCONNECTED;
      // The state is synced before registering with the validator, and no listeners exist yet, so
      // a change here notifies nobody.
      this.updateState();
      validator.addStatusListener(this);
   }

   @Override
   public void release() {
      // Guards against a second release, which would unsubscribe and release the listener list
      // twice.
      if (!this.isReleased2()) {
         this.validator.removeStatusListener(this);
         this.listeners.release();
         this.validator = null;
         super.release();
      }
   }

   @Override
   public void addStateListener(StateListener2 listener) {
      this.listeners.add(listener);
   }

   @Override
   public void removeStateListener(StateListener2 listener) {
      this.listeners.removeIdentity(listener);
   }

   private void notifyStateListeners(ConnectionState oldState, ConnectionState newState) {
      // Runs synchronously inside the status callback, in registration order, over the live list.
      for(int index = 0; index < this.listeners.size(); ++index) {
         ((StateListener2)this.listeners.get(index)).onStateChanged(oldState, newState);
      }

   }

   @Override
   public ConnectionState getState() {
      return this.connectionState;
   }

   private void updateState() {
      if (this.validator != null) {
         ConnectionState currentState = this.connectionState;
         ConnectionState newState;
         if (this.validator.getStatus() == ConnectionStatus.ONLINE) {
            newState = ConnectionState.RUNNING;
         } else {
            newState = ConnectionState.DISCONNECTED;
         }

         // Example: status goes ONLINE while the state is DISCONNECTED, so listeners get
         // (DISCONNECTED, RUNNING). A further ONLINE callback sends nothing.
         if (newState != this.connectionState) {
            ConnectionState oldState = this.connectionState;
            this.connectionState = newState;
            this.notifyStateListeners(oldState, newState);
         }
      }
   }

   @Override
   public String getDisplayName() {
      return "Connected";
   }

   @Override
   public int getCode() {
      return 0;
   }

   @Override
   public void onConnectionStatusChanged(ConnectionStatus status) {
      this.updateState();
   }

   /**
    * Does nothing once release has nulled the validator.
    */
   public void connect() {
      if (this.validator != null) {
         this.validator.connect();
      }

   }
}
