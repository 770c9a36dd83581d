/*
 * Turns mouse presses on the RFQ table into orders or a context menu. A press on the Bid or Ask
 * column builds a multi-leg order for the clicked row's contract at the price read from the row's
 * quote model. It submits that order to the order-entry session when the click count matches an
 * enabled single- or double-click setting and the feature gate passes; a failed gate opens the
 * upgrade dialog. Right-button presses on any other column ask the view's context menu to open.
 */
package CVS.rfq;

import CVS.FeatureGate;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.StopTrigger;
import CVS.quotes.QuoteModel;
import CVS.quotes.Rfq;
import CVS.util.ErrorReporter;
import CVS.action.Action2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class OrderClickHandler extends MouseAdapter {
	final RfqView2 view;

	OrderClickHandler(RfqView2 view) {
		this.view = view;
	}

	@Override
	public void mousePressed(MouseEvent evt) {
		// Get column under cursor
		int columnIdx = view.table.columnAtPoint(evt.getPoint());
		// A point outside every column gives a negative index, so there is nothing to act on.
		if (columnIdx < 0)
			return;

		// Figure out column model name
		String columnName = null;
		// Any failure reading the identifier, such as a null identifier, leaves the name null and
		// the press is ignored.
		try {
			columnName = view.table.getColumnModel().getColumn(columnIdx)
					.getIdentifier().toString();
		} catch (Throwable t) {
		}
		if (columnName == null)
			return;

		// Get row under cursor
		int rowIndex = view.table.rowAtPoint(evt.getPoint());
		// A press below the last row gives a negative index.
		if (rowIndex < 0)
			return;

		RfqCollection trades = view.tableModel.getQuotes();
		if (trades == null)
			return;
		// The table's row index is used directly as the position in the quote collection.
		Rfq trade = trades.get(rowIndex);
		if (trade == null)
			return;

		// Get underlying model data
		QuoteModel model = view.filter.findQuote(trade);

		// Figure out price from model
		double price = Double.NaN;
		// The trigger stays null for columns other than Bid and Ask, which sends the press on to
		// the menu branch; the price stays NaN when no quote model is found, and the order path
		// still runs with it.
		StopTrigger trigger = null;

		// "Ask" and "Bid" must match the identifiers in RfqColumnModel, or presses on those
		// columns fall through to the menu.
		if (columnName.equals("Ask")) {
			trigger = StopTrigger.ON_ASK;
			if (model != null) {
				price = model.getValueFor("ak");
			}
		}

		if (columnName.equals("Bid")) {
			trigger = StopTrigger.ON_BID;
			if (model != null) {
				price = model.getValueFor("bd");
			}
		}

		// Place an order on click
		if (trigger != null) {
			OrderEntrySettings settings = OrderEntrySettings.getInstance();
			Boolean singleClickEnabled = (Boolean) settings
					.getValue("Place order by single-clicking");
			Boolean doubleClickEnabled = (Boolean) settings
					.getValue("Place order by double-clicking");

			int clickCount = evt.getClickCount();
			// Example: with only double-click enabled, the first press of a double click (count 1)
			// places nothing and the second (count 2) places the order.
			boolean isSingleClick = singleClickEnabled.booleanValue() && (clickCount == 1);
			boolean isDoubleClick = doubleClickEnabled.booleanValue() && (clickCount == 2);

			// If we have any of the triggers
			if (isSingleClick || isDoubleClick) {
				// Validate feature access
				if (FeatureGate.isDevOrEclipseFeatureK()) {
					OrderEntryAPI api = OrderEntryAPI.getInstance();
					try {
						AccountDescription account = settings
								.resolveDefaultAccount(new OrderRequest(model,
										trigger));
						boolean forceSpread = OrderEntryFactory
								.shouldForceSpread(account, trade.getContract());
						MultiLegOrder order = OrderEntryFactory.buildOrder(
								account, trigger, evt.getButton(),
								trade.getContract(), price, forceSpread);

						// Label for the order event text: button 1 gives leftClick, button 3 gives
						// rightClick, and any other button gives its number, for example "2".
						String userTrigger = evt.getButton() == MouseEvent.BUTTON1 ? "leftClick"
								: evt.getButton() == MouseEvent.BUTTON3 ? "rightClick" : String
										.valueOf(evt.getButton());

						// Without an account the event carries no message view.
						MessageView mv = account != null ? account
								.getDescriptor() : null;
						Action2 action = OrderActionFactory
								.createAction(
										account,
										order,
										new OrderEvent(
												mv,
												"RFQ -> contract: "
														+ OrderEntryUtilities
																.getPreferredContract(trade
																		.getContract())
														+ ", columnName: "
														+ trigger
														+ ", mouse: "
														+ userTrigger,
												"user action", "Show RFQ"));

						api.getSession().submit(action, null);
					} catch (Exception t) {
						// Failures while resolving, building or submitting the order are reported
						// rather than rethrown, so the press ends quietly.
						ErrorReporter.report(t, getClass(),
								"place a user triggered order");
					}
				} else {
					FeatureGate.showUpgradeDialog();
				}

			}
			// Bid and Ask presses return here whether or not an order was placed, so those columns
			// never open the context menu.
			return;
		}

		// Open menu
		if (evt.getButton() == MouseEvent.BUTTON3) {
			// The event is consumed only when showMenu reports that it handled the press.
			if (view.contextMenu.showMenu(trade, columnName, evt.getX(),
					evt.getY()))
				evt.consume();
		}
	}

}
