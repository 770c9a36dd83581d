package CVS.orderentry;

import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.dom.connection.CVSOrder;
import CVS.events.NoOpParkCareListener;

import java.util.HashMap;
import java.util.HashSet;

/**
Remembers the order keys seen per account and reports whether an order key
appears for the first time.  When an account disconnects, the entry stored
under its mode and user name is removed.
*/


public class DuplicateOrderFilter extends NoOpParkCareListener
{
  /// Account key to the set of order keys seen for it.
  ///
  private HashMap seenKeys;


  /// Creates the filter and registers it with the given API, if any.
  ///
  /// @param orderEntryAPI the API to observe, may be {@code null}
  ///
  //
  public DuplicateOrderFilter(OrderEntryAPI orderEntryAPI)
  {
    if (orderEntryAPI != null) {orderEntryAPI.addObserver(this);}

    seenKeys = new HashMap();

    return;
  }

  /// Returns false if the key of this order was already seen for its account;
  /// otherwise records the key and returns true.
  ///
  /// @param order the order to check
  ///
  //
  public boolean isFirstOccurrence(CVSOrder order)
  {
    if (order != null)
    {
      // A null order, or a missing shared API instance, always counts as a first occurrence.
      OrderEntryAPI api = OrderEntryAPI.getInstance();
      if (api == null) {return true;}

      AccountSettings as = api.getAccountSettings(order.getAccount());
      // An unknown account is not tracked; its orders always count as first.
      if (as != null)
      {
        // Accounts without a mode or user name are never tracked; their orders always count as
        // first.
        if (as.getMode() == null || as.findProperty(AccountSettings.usernameKey) == null) {return true;}
        // The key is the mode text, an underscore, then the user name. For example, mode "M" and
        // user "u1" give "M_u1".
        String validationKey = as.getMode().toString() + "_" + as.findProperty(AccountSettings.usernameKey);

        if (seenKeys.containsKey(validationKey))
        {
          // Each order key is stored once per account. A repeat returns false and changes nothing.
          if (((HashSet) seenKeys.get(validationKey)).contains(order.getKey()))
          {
            return false;
          }
          else
          {
            ((HashSet) seenKeys.get(validationKey)).add(order.getKey());
            return true;
          }
        }
        else
        {
          HashSet keys = new HashSet();
          keys.add(order.getKey());

          seenKeys.put(validationKey, keys);

          return true;
        }
      }
    }

    return true;
  }


  // Inherited from NoOpParkCareListener...
  //
  @Override
  public void fireConnectionStatusUpdated(AccountDescriptor descriptor)
  {
    // Only a disconnect clears an entry. The descriptor and its settings must not be null.
    if (descriptor.getKind() == ConnectionState.DISCONNECTED)
    {
      AccountSettings as = descriptor.getSettings();

      if (as.getMode() == null || as.findProperty(AccountSettings.usernameKey) == null) {return;}
      // This key is built from the mode text and the user name. An entry is removed only when this
      // key equals one stored by isFirstOccurrence.
      String validationKey = as.getMode().toString() + "_" + as.findProperty(AccountSettings.usernameKey);

      if (seenKeys.containsKey(validationKey))
      {
        seenKeys.remove(validationKey);
      }
    }

    return;
  }

}
