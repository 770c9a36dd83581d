/*
 * Feeds order, position and contingency events into the table model's row refresher so that
 * affected rows can update. Order and position events pass through isCurrent and are ignored for
 * other accounts. Contingency and action-ended events are not filtered by account. Each handler
 * reads the refresher field once into a local and skips the work when it is null.
 */
package CVS.quotes.monitor;

import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.contingency.OrderContingency;
import CVS.events.AccountNotifier;
import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;
import CVS.order.TradingMode;

import java.util.Objects;

class QuoteUpdateListener extends NoOpParkCareListener implements AccountNotifier {
	
	final QuoteTableModel owner;
	
	QuoteUpdateListener(QuoteTableModel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	/**
	 * An account is current when it equals the model's account or, when that account is a group,
	 * when the group contains it; a null on either side never matches.
	 */
	private boolean isCurrent(AccountDescription descr)
	{	
		if (descr == null)
			return false;

		AccountDescription current = this.owner.getAccountValue();
		if (current == null) {
			return false;
		}

		if (current instanceof AccountGroup2) {
			return ((AccountGroup2)current).containsAccount(descr);
		}
		else {
			return current.equals(descr);
		}
	}

	@Override
	public void fireOrderUpdated(AccountDescription descr, CVSOrder order, boolean updateView) {
		if (isCurrent(descr)) {
			RowRefresher rr = this.owner.rowRefresher;
			if (rr != null) {
				rr.setContract(order.getContract());
			}
		}
	}
	
	@Override
	public void firePositionsAdded(AccountDescription descr, OrderEntry entry, boolean updateView) {
		if (isCurrent(descr)) {
			RowRefresher rr = this.owner.rowRefresher;
			if (rr != null) {
				rr.setPrice(entry.getPrice());
			}
		}
	}
	
	@Override
	public void firePositionsRemoved(AccountDescription descr, OrderEntry entry, boolean updateView) {
		if (isCurrent(descr)) {
			RowRefresher rr = this.owner.rowRefresher;
			if (rr != null) {
				rr.setPrice(entry.getPrice());
			}
		}
	}
	
	/**
	 * Any action end resets the refresher, whatever the event type or arguments.
	 */
	@Override
	public void fireActionEnded(EventType type, Object args) {
		RowRefresher rr = this.owner.rowRefresher;
		if (rr != null) {
			rr.reset();
		}
	}
	
	@Override
	public void fireContingencyAdded(OrderContingency cont, boolean isSelected) {
		RowRefresher rr = this.owner.rowRefresher;
		if (rr != null) {
			// For a formula instrument, the refresher also receives its ordered legs after the
			// contract.
			Contract pput = cont.getOrder();
			rr.setContract(pput);
			if (pput instanceof FormulaInstrument)
				rr.setLegs(((FormulaInstrument)pput).getOrderedLegs());
		}
	}
	
	@Override
	public void fireContingencyRemoved(OrderContingency cont, boolean isSelected) {
		RowRefresher rr = this.owner.rowRefresher;
		if (rr != null) {
			Contract pput = cont.getOrder();
			rr.setContract(pput);
			if (pput instanceof FormulaInstrument)
				rr.setLegs(((FormulaInstrument)pput).getOrderedLegs());
		}
	}
	
	@Override
	public void fireContingencyUpdated(OrderContingency cont, boolean isSelected) {
		RowRefresher rr = this.owner.rowRefresher;
		if (rr != null) {
			// A null contingency resets the refresher instead of targeting one contract.
			if (cont != null) {
				Contract pput = cont.getOrder();
				rr.setContract(pput);
				if (pput instanceof FormulaInstrument)
					rr.setLegs(((FormulaInstrument)pput).getOrderedLegs());
			}
			else {
				rr.reset();
			}
		}
	}

	@Override
	public void notifyAccount(TradingMode mode, AccountDescription descr) {
		// An account change re-enables updates, then resets the refresher and refreshes the
		// overlay when each is present.
		this.owner.suppressUpdates = false;
		RowRefresher rr = this.owner.rowRefresher;
			if (rr != null) {
					rr.reset();
			}
			if (this.owner.tableOverlay != null) {
					this.owner.tableOverlay.refresh();
			}
	}
}
