package CVS;

import CVS.quotes.ConnectionState;
import CVS.quotes.StateListener2;

import java.util.Objects;

/**
 * Tells the provisioning's update listeners each time the session is running again after a
 * (re)load, since the server sends the provisioning anew with it.
 */
class ProvisioningStateListener implements StateListener2
{
  final Provisioning owner;

  ProvisioningStateListener(Provisioning owner)
  {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void onStateChanged(ConnectionState prevState, ConnectionState state)
  {
    if (state == ConnectionState.RUNNING && prevState != ConnectionState.RUNNING)
    {
      owner.notifyListeners();
    }
  }
}
