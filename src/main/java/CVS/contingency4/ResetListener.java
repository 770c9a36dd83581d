package CVS.contingency4;

import CVS.quotes.ConnectionState;
import CVS.quotes.StateListener2;

class ResetListener
  implements StateListener2
{
  final SubscriptionManager owner;

  ResetListener(SubscriptionManager owner)
  {
    this.owner = owner;
  }

  /**
   * Tables are cleared without unsubscribing, so the next refresh registers every needed contract
   * afresh, including ones that failed before.
   */
  @Override
  public void onStateChanged(ConnectionState oldS, ConnectionState newS)
  {
    // A connection state change invalidates the subscriptions
    owner.lastAttemptTimes.clear();
    owner.subscriptions.clear();

    // and all the cached quote data
    owner.perSymbolState.clear();
    owner.aggregateState.clear();
  }
}
