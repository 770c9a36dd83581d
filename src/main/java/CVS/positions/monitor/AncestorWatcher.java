package CVS.positions.monitor;

import CVS.q.u.H.listener.Result;
import CVS.q.u.H.listener.ResultListener;

import java.util.Objects;

/**
 * Handles the items of the pane's context menu outside the table cells: export, copy and the
 * report views of the current account.
 */
class AncestorWatcher implements ResultListener
// ---------------------------------------------
{
		final OpmContentPane controller;

		AncestorWatcher(OpmContentPane controller) {
				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		public void onResult(String requestId, Result result)
// --------------------------------------------------
		{
				if ("Export to Excel File".equals(requestId))
				{
						controller.exportToExcel();
				}
				else if ("Orders from Excel File".equals(requestId))
				{
						controller.placeOrdersFromExcel();
				}
				else if ("Contract Details".equals(requestId))
				{
						controller.viewContractDetails();
				}
				else if ("Copy to clipboard".equals(requestId))
				{
						controller.copyToClipboard();
				}
				else if ("Trades summary for the current account".equals(requestId))
				{
						controller.showTradesSummary(result);
				}
				else if ("Trades recap for the current account".equals(requestId))
				{
						controller.showTradesRecap(result);
				}
				else if ("Open positions for the current account".equals(requestId))
				{
						controller.showOpenPositions(result);
				}
		}
}
