package CVS.order.action;

import CVS.r.order.MessageView;
import CVS.r.api.SessionException;
import CVS.order.CareAction;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryNotificator;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderParameter;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.TradingSession;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

import java.util.Iterator;

/**
 * Action that requests an update of special instructions.
 */
class UpdateOrderSpecialInstruction extends OrderAction {

	/** The order whose special instructions to change. */
	private CVSOrder order;

	/** The new value to set. */
	private String specialInstruction;

	// Constructors
	// /////////////

	/**
	 * Create a new action that requests an update of special instructions.
	 * 
	 * @param order The order whose special instructions to change
	 * @param specialInstruction The new value to set
	 */
	public UpdateOrderSpecialInstruction (CVSOrder order, String specialInstruction) {
		// The order is not checked here; a null order makes execute report without changing
		// anything.
		super("UpdateOrderSpecialInstruction");
		this.order = order;
		this.specialInstruction = specialInstruction;
	}

	// Object Overrides
	// /////////////////

	@Override
	public String toString () {
		// describe() is called on the order, so this throws if the order is null.
		StringBuffer ret = new StringBuffer();
		ret.append(getName());
		ret.append("[actionNr= ");
		ret.append(getActionId());
		ret.append("; ");
		ret.append("order= ");
		ret.append(this.order.describe());
		ret.append("; ");
		ret.append("specialInstr= ");
		ret.append(this.specialInstruction);
		ret.append("; ");
		ret.append("]");
		return ret.toString();
	}

	// Public Interface
	// /////////////////

	/**
	 * Update the special instructions of the order.
	 * 
	 * @return The updated order, if successful, else <code>null</code>.
	 */
	@Override
	public Object perform (ResultListener listener) {

		boolean success = true;
		CVSOrder updatedOrder = null;

		if (this.order != null) {
			try {

				// Get the account for the order
				MessageView account = this.order.getAccount();
				// The mode returned here picks both the book and the order lookup further down.
				TradingMode accountMode = account.getOrder();
				Account book = OrderEntryAPI.getInstance().getBookForMode(accountMode);
				// With no book for the mode there is no session, so nothing is changed and the
				// action fails.
				TradingSession session = (book != null ? book.getSession(account) : null);
				if (session != null) {
					// Placed orders are amended through the session. Unplaced orders are changed
					// only when timed and blank, by editing their contingency.
					if (!OrderStatusHelper.isUnplaced(this.order)) {
						updatedOrder = session.applyAction(this.order, CareAction.SPECIAL_INSTRUCTION, this.specialInstruction, null);
					} else if (!OrderStatusHelper.isTimedOrder(this.order)) {
					} else if (!OrderStatusHelper.isUnplacedBlank(this.order)) {
					} else {
						Iterator entrysForInstrument = OrderEntryAPI.getInstance().getOrdersForInstrument(this.order.getAccountRef(),
								accountMode, this.order.getContract()).iterator();
						while (entrysForInstrument.hasNext()) {

							final OrderContingency entry = (OrderContingency) entrysForInstrument.next();
							// The order counts as part of a contingency when it is one of that
							// contingency's related orders.
							if (entry.getRelatedOrders().indexOf(this.order) >= 0) {
								entry.setAttribute(OrderParameter.SPECIAL_INSTRUCTIONS, this.specialInstruction);
								updatedOrder = this.order;
								// The attribute is set before the entry leaves the book; the removal refreshes
								// the view.
								book.getContingenciesManager().removeContingency(entry, "special instructions");
								// only the first contingency containing the order is updated
								break;
							}
						}
					}
				}
				// Any path that leaves the order unchanged reports failure.
				if (updatedOrder == null) {
					success = false;
				}

			} catch (SessionException ex) {
				ErrorReporter.report(ex, getClass());
				// The account reference is taken from the order so the error dialog can name the
				// account.
				AccountDescription accountRef = this.order.getAccountRef();
				OrderEntryNotificator.getInstance().showCommunicationError(ex, accountRef, "change order special instructions");
				success = false;
			}
		}

		if (listener != null) {
			// Code 1 reports success and 2 failure. The listener receives the updated order, or
			// null.
			listener.onResult(new ActionResult(this, success ? 1 : 2, 1.0f, updatedOrder));
		}
		return updatedOrder;
	}
}
