/*
 * Background worker whose doWork asks the order entry API to refresh the live account for the
 * login settings given at construction.
 */
package CVS.orderentry3;

import CVS.util.WorkerThread;
import CVS.r.order.AccountSettings;

import java.util.Objects;

class PasswordExpiredThread extends WorkerThread
{
  final AccountSettings loginInfo;

  PasswordExpiredThread(PasswordExpiredWindow owner, String name, AccountSettings as)
  {
    super(name);
    // A null owner throws NullPointerException here; the owner is only checked, never stored.
    Objects.requireNonNull(owner);
    loginInfo = as;
  }

  // DO THE DISCONNECT WORK ////////////////////////////////////
	@Override
	public void doWork()
	{
		// disconnect the account
		CVS.orderentry.OrderEntryAPI.getInstance().refreshLiveAccount(loginInfo);
	}
}
