/*
 * Turns session callbacks from the CqgExchangeValidator connection into ExchangeValidator state
 * changes. Only onError acts; onEvent and onStatus ignore their input.
 */
package CVS.exchange.validator;

import CVS.r.api.SessionEventListener;
import CVS.order.event.OrderEvent;
import CVS.order.event.StatusHolder;
import CVS.r.order.AccountDescriptor;
import CVS.order.DisconnectReason;

import java.util.Objects;

/**
 * Internal class - listens to status modifications of the connection to CQG
 */
class ValidatorStatusListener implements SessionEventListener
{
  /** The parent object  */
  final ExchangeValidator validator;

  /** Constructor - by pairing it to its parent */
  ValidatorStatusListener(ExchangeValidator validator)
  {
    Objects.requireNonNull(validator);
    this.validator = validator;
  }

  //SessionEventListener interface
  @Override
  public void onError(AccountDescriptor accountData)
  {
    // A null descriptor, or a kind other than CONNECTED or DISCONNECTED, changes nothing.
    if(accountData != null)
    {
      if(accountData.getKind() == CVS.order.ConnectionState.CONNECTED)
      {
        // The state is set before listeners are notified, so they read the new value through
        // getState.
        validator.state = ConnectionState.ONLINE;
        validator.notifyStateChanged(validator.state);
      }
      else if(accountData.getKind() == CVS.order.ConnectionState.DISCONNECTED)
      {
        validator.state = ConnectionState.OFFLINE;
        validator.notifyStateChanged(validator.state);
        // For these two disconnect reasons the session is also logged out. Any other reason only
        // marks the validator OFFLINE.
        if(accountData.getCategory() == DisconnectReason.SERVER_ACTION_CONNECTED_FROM_SOMEWHERE_ELSE ||
           accountData.getCategory() == DisconnectReason.SERVER_ACTION_UNKNOWN_REASON)
        {
          if(validator.connection != null)
            validator.connection.logout();
        }
      }
    }
  }

  @Override
  public void onEvent(OrderEvent orderEvent) {}
  @Override
  public void onStatus(StatusHolder statusHolder) {}
}
