package CVS.positions.monitor;

import CVS.LifecycleObject;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.orderentry2.AccountDescription;
import CVS.properties.Property;
import CVS.util.ErrorReporter;

import java.util.HashMap;

/**
 * Keeps the display currency ("dc") chosen for each account: when the account shown changes, the
 * currency of the account left is remembered and the one remembered for the new account, if any,
 * is selected again.
 */
class CurrencyChangeController extends LifecycleObject implements PairHandler
// ---------------------------------------------------------------------------
{
		private AccountMonitor monitor;
		private OrdersAndPositionsMonitorSettings settings;
		private final HashMap currencies = new HashMap();

		CurrencyChangeController(AccountMonitor monitor, OrdersAndPositionsMonitorSettings settings) {
				this.monitor = monitor;
				this.settings = settings;
				monitor.addListener(this);
		}

		@Override
		public void release()
// -----------------
		{
				if (isReleased2())
						return;
				monitor.removeListener(this);
				monitor = null;
				settings = null;
				currencies.clear();
				super.release();
		}

		@Override
		public void handle(AccountDescription oldAccount, AccountDescription newAccount)
// ---------------------------------------------------------------------------
		{
				try
				{
						if (settings == null)
								return;
						Property currency = settings.getProperties().getProperty("dc");
						if (currency == null)
								return;
						if (oldAccount != null)
						{
								currencies.put(oldAccount, currency.getValue());
						}
						if (newAccount != null && currencies.containsKey(newAccount))
						{
								currency.setValue(currencies.get(newAccount));
						}
				}
				catch (Throwable t)
				{
						ErrorReporter.report(t, getClass(), "OPM - keep the display currency of the account");
				}
		}
}
