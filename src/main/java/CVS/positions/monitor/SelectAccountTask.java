/*
 * Selects an account in the book for the current trading mode and starts the model, then refreshes
 * the table controller in every case.
 */
package CVS.positions.monitor;

import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.util.RunnableTask;

import java.util.Objects;

class SelectAccountTask extends RunnableTask
// ------------------------------------------
{
		final AccountDescription account;
		final OpmContentPane controller;

		SelectAccountTask(OpmContentPane controller, AccountDescription a) {
				super();

				this.account = a;

				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		public void execute()
// ------------
		{
				if (account != null)
				{
						TradingMode mode = OrderEntryController.getInstance().getTradingMode();
						Account ba = OrderEntryAPI.getInstance().getBookForMode(mode);
						if (ba != null)
						{
								// A new account is only added, without starting the model here; an
								// account already in the book, or a null account, starts the
								// model. With no book for the mode nothing is added or started.
								if (!ba.containsAccount(account))
								{
										ba.addAccount(account);
								}
								else
								{
										controller.model.start();
								}
						}
				}
				else
				{
						controller.model.start();
				}
				controller.getTableController().refresh();
		}
}
