/*
 * Adapts value-listener callbacks to an account view refresh: an object value is cast to
 * AccountDescription and triggers controller.refreshAccountView(true), while string and boolean
 * values are ignored.
 */
package CVS.positions.monitor;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

class AccountSelectionListener implements ValueListener
// -----------------------------------------------------
{
		final OpmContentPane controller;

		AccountSelectionListener(OpmContentPane controller) {
				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		public void onAccountSelected(String id, AccountDescription a)
// ---------------------------------------------------------------------------
		{
				// note here that the id is not used...
				controller.refreshAccountView(true);
		}

		@Override
		public void putString(String id, String value)
// -------------------------------------------
		{
		}

		@Override
		public void putBoolean(String id, boolean value)
// ---------------------------------------------
		{
		}

		@Override
		public void putObject(String id, Object a)
// -------------------------------------------
		{
				// The cast throws ClassCastException for any non-null value of another type; a
				// null value passes the cast.
				onAccountSelected(id, (AccountDescription) a);
		}
}
