package CVS.app.spreadmatrix.view.refresh;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.events.AccountNotifier;
import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.OrderEntry;
import CVS.mimevo.SpreadMatrixManager;
import CVS.modules.spreadmatrix.runtime.update.Updater;
import CVS.contract.Contract;
import CVS.r.order.MessageView;
import CVS.order.TradingMode;

/**
 * Monitor status of cached position entries and
 * orders.
 */

public class BlotterRefreshListener extends NoOpParkCareListener implements AccountNotifier {
	private SpreadMatrixManager model;
	private OrderEntryAPI dataSource;

	public BlotterRefreshListener(SpreadMatrixManager model) {
		this.model = model;
		// The data source is read once here. If it is null, register, unregister and loadRow do
		// nothing.
		dataSource = OrderEntryAPI.getInstance();
	}

	/**
	 * Add this listener to the order entry service.
	 */
	public void register() {
		if (dataSource != null) {
			// This registers on both the data source and the controller; unregister removes from
			// both.
			dataSource.addListener(this);
			OrderEntryController.getInstance().addListener(this);
		}
	}

	/**
	 * Stop listening.
	 */
	public void unregister() {
		if (dataSource != null) {
			dataSource.removeListener(this);
			OrderEntryController.getInstance().removeListener(this);
		}
	}

	
	/**
	 * Query order service and receive position entry details for the selected instrument.
	 * @param h the instrument id
	 * @return position, order quantity and other details for this instrument, or
	 *	 null if there is no order service
	 */
	public NetPosition loadRow(Contract h) {
		if (dataSource != null) {
			// Uses the controller's current account and trading mode at the moment of the call.
			OrderEntryController oec = OrderEntryController.getInstance();
			MessageView account = oec.getCurrentAccount();
			TradingMode state = oec.getTradingMode();
			return dataSource.getPositionFor(account, state, h);
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void firePositionsAdded(AccountDescription description, OrderEntry entry, boolean fireRepaint) {
		Updater u = model.getUpdater();
		if (u != null) {
			u.addRow(entry);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void firePositionsRemoved(AccountDescription description, OrderEntry entry, boolean fireRepaint) {
		Updater u = model.getUpdater();
		if (u != null) {
			// Rows are removed by the entry's price. fireRepaint is not used.
			u.removeRow(entry.getPrice());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void fireActionEnded(EventType type, Object context) {
		// Only the end of data loading or a positions update triggers a refresh. Other event types
		// are ignored.
		if (type == EventType.LOADING_DATA) {
			Updater u = model.getUpdater();
			if (u != null) {
				u.refresh();
			}
		}
		if (type == EventType.POSITIONS_UPDATED) {
			Updater u = model.getUpdater();
			if (u != null) {
				u.refresh();
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void notifyAccount(TradingMode mode, AccountDescription context) {
		// Any account or trading mode change refreshes all rows.
		Updater u = model.getUpdater();
		if (u != null) {
			u.refresh();
		}
	}
}
