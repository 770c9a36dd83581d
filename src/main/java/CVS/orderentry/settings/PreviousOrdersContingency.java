package CVS.orderentry.settings;

import CVS.ComponentsV2.listener.StartStopListener;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Enter and Escape on the selector both commit its selected account, which the selector then
 * remembers for its trading mode and passes to its listeners.
 */
class PreviousOrdersContingency
  implements StartStopListener
{
  final AccountSelector owner;
  
  PreviousOrdersContingency(AccountSelector selector)
  {
    Objects.requireNonNull(selector);owner = selector;
  }
  
  @Override
  public void onStart()
  {
    owner.accountChanged((AccountDescription)owner.getSelectedItem());
  }
  
  @Override
  public void onStop()
  {
    owner.accountChanged((AccountDescription)owner.getSelectedItem());
  }
}
