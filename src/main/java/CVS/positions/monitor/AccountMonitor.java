/*
 * Holds the current account and notifies registered PairHandler listeners with the old and new
 * values when it switches to a different one. Handlers run synchronously, in registration order,
 * on the caller's thread; once released, setAccount does nothing.
 */
package CVS.positions.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

class AccountMonitor extends LifecycleObject
// --------------------------------------
{
		private AccountDescription account;
		private ObjectList listeners;

		public AccountMonitor()
// ----------------------
		{
				this.listeners = new ObjectList(1);
		}

		@Override
		public void release()
// -----------------
		{
				// Makes a repeated release a no-op.
				if (isReleased2())
						return;

				this.listeners.release();

				super.release();
		}

		public AccountDescription getAccount()
// ---------------------------
		{
				return account;
		}

		public void addListener(PairHandler h)
// -----------------------------
		{
				listeners.add(h);
		}

		public void removeListener(PairHandler h)
// ------------------------------
		{
				listeners.removeIdentity(h);
		}

		private void notifyAccountChanged(AccountDescription oldA, AccountDescription newA)
// -----------------------------------------------------------------------------
		{
				for (int i = 0; i < listeners.size(); i++)
				{
						((PairHandler) listeners.get(i)).handle(oldA, newA);
				}
		}

		void setAccount(AccountDescription newA)
// -------------------------------------------
		{
				try
				{
						if (isReleased2())
								return;

						if (account == newA)
								return;

						// An equal but distinct instance replaces the stored reference silently,
						// so listeners hear only of real changes.
						if (account != null && newA != null && account.equals(newA))
						{
								account = newA; // substitute equal account.. 
								return;
						}

						AccountDescription old = account;
						account = newA;

						notifyAccountChanged(old, newA);
				}
				catch (Throwable t)
				{
						// Any throwable, including one from a handler, is reported here; by then
						// the account is already updated and later handlers in the loop are
						// skipped.
						ErrorReporter.report(t, this.getClass(), "OPM - update the account change monitor");
				}
		}

}
