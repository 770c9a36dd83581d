/*
 * Resolves one option from a base contract and an option root, then looks its details up in the
 * option-chain handler. When details exist, it records a single ComboEntry that pairs the contract
 * derived from the first detail with the base contract and root. ChainLoadTask builds one of these
 * per root and side, reads getResults, then releases each one.
 */
package CVS.contractview;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionRoot;
import CVS.contract.UnderlyingResolver;
import CVS.quotes.ServerAPI;
import CVS.util.Executable;

class ContractQuoteTask extends LifecycleObject implements Executable {

	final ChainLoadTask owner;
	private Contract contract;
	private OptionRoot series;

	private ObjectList results;

	public ContractQuoteTask(ChainLoadTask owner, Contract contract, OptionRoot series) {
		super();

		if (owner == null) {
			throw new NullPointerException();
		}
		else {
			this.owner = owner;
		}

		this.contract = contract;
		this.series = series;
		results = new ObjectList(1);
	}

	@Override
	public void release() {
		// The early return makes a repeated release harmless, so the results list is released only
		// once.
		if (isReleased2()) {
			return;
		}

		results.release();
		super.release();
	}

	@Override
	public void execute() {

		final Contract option = (Contract) UnderlyingResolver.createPosition(contract, series, null, null, 0L);

		// When no option can be created, the results stay empty and the caller merges nothing from
		// this task.
		if(option == null) {
			return;
		}
		
		ObjectListView details = ServerAPI.getInstance().getContractsHandler().getOptionChains().getDetailsFor(option);
		ContractDetails detail = details != null ? (ContractDetails) details.first() : null;

		if (detail != null) {
			final Contract underlying = (Contract) UnderlyingResolver.createPosition(detail.getContract2(), series, null, null, 0L);
			final ComboEntry entry = new ComboEntry(owner.owner, underlying, contract, series);
			results.add(entry);
		}
	}

	public ObjectListView getResults() {
		return results.getView();
	}

}
