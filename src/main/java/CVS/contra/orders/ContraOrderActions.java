package CVS.contra.orders;

import CVS.LifecycleObject;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.accounts.combo.PreviewMode;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.order.FeedSource;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderFactory;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.OrderKey;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.action.Action2;

/**
 * Performs the claim and decline actions on contra orders.
 */
class ContraOrderActions extends LifecycleObject {
	/**
	 * Claim and decline are wrapped as action objects and run through dispatchAction on the "COM"
	 * context.
	 */
	private OrderTable panel;

	public ContraOrderActions(OrderTable panel) {
		this.panel = panel;
	}

	@Override
	public void release() {
		// Returns at once when already released.
		if (isReleased2()) return;

		panel = null;
		super.release();
	}

	/**
	 * Dispatches the action to the COM context
	 *
	 * @param coma the contra order message action
	 */
	public void dispatchAction(ContraOrderAction coma) {
		// Submitted to the context named "COM", so the action runs there and not inside this call.
		ContextRegistry.getOrCreateInstance().getContext("COM").submit(new DeferredContraAction(this, coma));
	}

	/**
	 * Creates the action that claims this order
	 *
	 * @param row the row that we are handling
	 */
	public ContraOrderAction createClaimAction(ContraOrderRow row) {
		return new ClaimContraOrderAction(this, row);
	}

	/**
	 * Creates the action that declines this order
	 *
	 * @param row the row that we are handling
	 */
	public ContraOrderAction createDeclineAction(ContraOrderRow row) {
		return new DeclineContraOrderAction(this, row);
	}

	/**
	 * Actually claims the contra order
	 *
	 * @param row the row holding the contra order to claim
	 */
	final void claimContraOrder(ContraOrderRow row) {
		try {
			// check in with the order entry api
			AccountDescription selected = getSelectedAccount();
			// Claiming needs EFP permission for the selected account and a QOR provider. Otherwise
			// the user is warned and no order is built.
			if (OrderEntryAPI.getInstance().isEfpAllowed(selected, (CVS.contract.Contract) null)
					&& selected.getProvider() == FeedSource.QOR) {
				// create the order ticket
				MultiLegOrder ticket = buildOrderTicket(selected, row);
				// A failed build returns null and ends the claim; its error has already been
				// reported.
				if (ticket != null)
					triggerPlaceOrder(selected, ticket, row);
			} else {
				// tell the user about EFPs
				showEfpUnsupportedMessage(selected);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - claim action on the contra order: " + row);
		}
	}

	/**
	 * Actually declines the contra order
	 *
	 * @param row the row holding the contra order to decline
	 */
	final void declineContraOrder(ContraOrderRow row) {
		try {
			// try to dispatch the decline message
			OrderEntryAPI.getInstance().declineOrder(row.getContraOrder(), (String) null);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - decline action on the contra order: " + row);
		}
	}

	/**
	 * Helper method to display the dialog that informs the
	 * user the the given account cannot place EFPs
	 *
	 * @param unsupported the unsupported account
	 */
	void showEfpUnsupportedMessage(AccountDescription unsupported) {
		// toss us on the event thread
		if (!SwingUtils.isOnEventThread()) {
			// Dialogs are shown on the event thread. Off it, the same message is reposted there
			// through ChartHost.
			SwingUtils.invokeLater(new ChartHost(this, unsupported));
			return;
		}

		MessageWindow error = new MessageWindow("The account \""
				+ unsupported
				+ "\" does not support EFP orders.\n Please select another account and try again.", MessageWindow.warningLevel);
		error.display(panel, "EFRP", true);
		error.destroy();
	}

	/**
	 * Helper method to get the selected account--will confer
	 * with the controller to get a handle on the selected
	 * account
	 *
	 * @return the selected account descriptor
	 */
	private AccountDescription getSelectedAccount() {
		return OrderEntryController.getInstance().getCurrentAccountState();
	}

	/**
	 * Helper method to build the required order ticket from
	 * the contra order of the given row
	 *
	 * @param account the selected account
	 * @param row the contra order row
	 */
	private MultiLegOrder buildOrderTicket(AccountDescription account, ContraOrderRow row) {
		MultiLegOrder order = null;
		try {
			// grab the underlying contra order
			if (row instanceof InvalidConditionsMessage) {
				InvalidConditionsMessage icm = (InvalidConditionsMessage) row;
				row = icm.getRow();
			}

			OrderKey callback = (row == null) ? null : row.getContraOrder();
			order = (callback == null) ? null : OrderFactory.fromState(callback);

			if (order != null) {
				// Pricing comes from the selected account's descriptor, not from the contra order.
				order.setPricing((Security) account.getDescriptor());

				// copy the branch of the contra order into the memo field
				order.setMemo(row.getBranch());

				// clear the route code
				order.setRouteCode(null);
				order.setRouted(true);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - build the OE ticket");
		}

		return order;
	}

	/**
	 * Triggers the place order action--dispatches the place
	 * order message to the order entry api
	 *
	 * @param account the selected account
	 * @param order the EFP order ticket (pre-filled with the information from the COM message)
	 * @param row the contra order row
	 */
	private void triggerPlaceOrder(AccountDescription account, MultiLegOrder order, ContraOrderRow row) {
		try {
			// build the user event
			OrderEvent event = new OrderEvent(order.getPricing(), "COM -> double click", "user action", "Contra Orders Monitor");
			// The row goes along as the event payload, so handlers of the event can reach it.
			event.setPayload(row);

			// create the place order action
			Action2 action = OrderActionFactory.createAction(PreviewMode.PREVIEW, account, order, null, event);
			OrderEntryAPI.getInstance().getSession().submit(action);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "COM - trigger the place order action");
		}
	}

}
