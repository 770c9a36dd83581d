package CVS.quotes.monitor;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Collects the contracts whose orders or positions changed and, on each timer run, rebuilds the
 * order cells of the rows holding them. A reset rebuilds every row.
 */
public class RowRefresher extends ScheduledTask {

	private final QuoteTableModel owner;
	private final Set<Contract> pending = new HashSet<Contract>();
	private boolean resetAll;

	RowRefresher(QuoteTableModel owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	public synchronized void setContract(Contract contract) {
		if (contract != null) {
			pending.add(contract);
		}
	}

	/** Same as setContract; called for execution reports. */
	public void updateContract(Contract contract) {
		setContract(contract);
	}

	/** The contract of an added or removed order entry. */
	public void setPrice(Contract contract) {
		setContract(contract);
	}

	public synchronized void setLegs(ObjectListView legs) {
		if (legs == null) {
			return;
		}
		for (int i = 0; i < legs.size(); i++) {
			Object leg = legs.get(i);
			if (leg instanceof Contract) {
				pending.add((Contract) leg);
			}
		}
	}

	public synchronized void reset() {
		resetAll = true;
		pending.clear();
	}

	@Override
	public void execute() {
		Contract[] contracts;
		boolean all;
		synchronized (this) {
			all = resetAll;
			resetAll = false;
			contracts = pending.toArray(new Contract[pending.size()]);
			pending.clear();
		}
		try {
			if (all) {
				owner.refreshOrders(null);
			} else {
				for (int i = 0; i < contracts.length; i++) {
					owner.refreshOrders(contracts[i]);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QM - refresh order cells");
		}
	}
}
