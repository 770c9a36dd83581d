/*
 * Order menu for the content pane that handles seven menu labels itself, sending export, import,
 * clipboard, contract details and the three current-account reports to the controller, and passes
 * every other label to the base OrderMenu.
 */
package CVS.positions.monitor;

import CVS.orderentry3.OrderMenu;
import CVS.q.u.H.listener.Result;

import java.util.Objects;

class OpmOrderMenu extends OrderMenu
// ---------------------------------
{
		final OpmContentPane controller;

		OpmOrderMenu(OpmContentPane controller) {
				super();
				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		public void onResult(String menu, Result r)
// -----------------------------------------
		{
				// Labels are matched exactly and case-sensitively; only the three report actions
				// receive the Result r.
				if (menu.equals("Export to Excel File"))
				{
						controller.exportToExcel();
				}
				else if (menu.equals("Orders from Excel File"))
				{
						controller.placeOrdersFromExcel();
				}
				else if (menu.equals("Copy to clipboard"))
				{
						controller.copyToClipboard();
				}
				else if (menu.equals("Contract Details"))
				{
						controller.viewContractDetails();
				}
				else if (menu.equals("Trades summary for the current account"))
				{
						controller.showTradesSummary(r);
				}
				else if (menu.equals("Trades recap for the current account"))
				{
						controller.showTradesRecap(r);
				}
				else if (menu.equals("Open positions for the current account"))
				{
						controller.showOpenPositions(r);
				}
				else
						super.onResult(menu, r);
		}
}
