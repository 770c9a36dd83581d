/*
 * Collects, for one spread contract, its linked contracts as ContractItem entries without
 * duplicates. It is a unit of work that MonthOptionsLoader runs through a LoaderTask, after which
 * the loader reads getMonths and releases it.
 */
package CVS.contractview;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.quotes.ServiceLocator;

import java.util.Objects;

class MonthOption extends CVS.LifecycleObject implements CVS.util.Executable {

	private Contract spread;
	private CVS.collections.ObjectList months;

	final MonthOptionsLoader owner;

	public MonthOption(MonthOptionsLoader op, Contract spread) {
		super();
		this.owner = Objects.requireNonNull(op);
		this.spread = spread;
		this.months = new CVS.collections.ObjectList(1);
	}

	@Override
	public void release() {
		// Calls after the first release do nothing.
		if (isReleased2()) {
			return;
		}
		months.release();
		super.release();
	}

	@Override
	public void execute() {
		CVS.collections.ObjectListView contracts = ServiceLocator.getInstance()
				.getContractsHandler().getLinkedContracts(spread);
		// A null result leaves the months list empty.
		if (contracts != null) {
			for (int i = 0; i < contracts.size(); i++) {
				ContractDetails details = (ContractDetails) contracts.get(i);
				// check if already present
				boolean found = false;
				for (int j = 0; j < months.size(); j++) {
					ContractItem item = (ContractItem) months.get(j);
					Contract contract = item.getContract();

					// An entry counts as present when its contract equals the detail's contract
					// and its market is the same settlement object, so the same contract with a
					// different settlement gives a second item.
					if (contract.equals(details.getContract2())
							&& item.getMarket() == details.getSettlement()) {
						found = true;
						break;
					}
				}

				if (!found) {
					// create pair
					ContractItem itm = new ContractItem(this.owner.owner,
							details.getContract2(), details.getUnderlying(), details
									.getSettlement());
					// The item is built for the loader's owning combo panel from the linked
					// contract, its underlying and its settlement.
					this.months.add(itm);
				}
			}
		}
	}

	public CVS.collections.ObjectListView getMonths() {
		return months.getView();
	}
}
