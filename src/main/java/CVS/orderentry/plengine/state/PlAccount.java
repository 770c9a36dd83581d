/*
 * Keeps the ContractState entries of one account. At most one primary entry, the one with a null
 * instrument, sits at index 0, and an instrument-to-index map covers the others. Adding or
 * removing an entry invalidates two derived views, the engine array and the net position list,
 * which getEngines and getNetPositions rebuild lazily on their next call. Changes and rebuilds
 * synchronize on the account, while getContractFor normalizes the instrument outside the lock and
 * locks only for the lookup.
 */
package CVS.orderentry.plengine.state;

import CVS.LifecycleObject;
import CVS.collections.ObjectIntMap;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.order.LotMatchingMethod;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.ContractProfitEngine;
import CVS.util.ErrorReporter;

/**
 * Profit and loss state of a single account.
 */
public class PlAccount extends LifecycleObject {
	public AccountDescription account;

	private ObjectList contracts;
	private ContractState primaryContract;

	//The index of the contract on the this list
	//By default, the index is "-1" if this contract hasn't been added to this account.
	private ObjectIntMap contractIndex;

	/**
	 * Cached array of the contracts' engines in list order; null means it must be rebuilt on the
	 * next getEngines call.
	 */
	private ContractProfitEngine[] engines;

	private ObjectList netPositions; // of NetPosition
	/**
	 * Set by every change to the contracts and by markNetDirty; getNetPositions rebuilds the list
	 * only while it is set.
	 */
	private boolean netDirty;

	private LotMatchingMethod updateListener = null;

	public PlAccount(AccountDescription account) {
		this.account = account;
		this.contracts = new ObjectList();
		this.primaryContract = null;
		this.contractIndex = new ObjectIntMap();
		this.engines = null;
		this.netPositions = new ObjectList();
	}

	@Override
	public synchronized void release() {
		if (isReleased2()) {
			return;
		}

		engines = null;
		netPositions.release();
		contracts.release();
		contractIndex.release();
		primaryContract = null;
		super.release();
	}

	public ObjectListView getContracts() {
		return contracts.getView();
	}

	public synchronized void clearAccountData() {
		try {
			engines = null;
			netPositions.clear();
			contracts.clear();
			contractIndex.clear();
			primaryContract = null;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OE - clear the PL account data");
		}
	}

	public synchronized void addContract(ContractState contract) {
		try {
			if (contract.getInstrument() == null) {
				// A new primary replaces the old one at index 0, so the list never holds more than
				// one.
				if (primaryContract != null) {
					contracts.removeRange(0, 1);
				}
				contracts.insert(contract, 0);
				primaryContract = contract;
				// refresh the contractIndex map
				for (int i=1;i<contracts.size();i++) {
					ContractState c = (ContractState)contracts.get(i);
					contractIndex.put(c.getInstrument(), i);

				}
			} else {
				contracts.add(contract);
				contractIndex.put(contract.getInstrument(), contracts.size()-1);
			}
			engines = null;
			netDirty = true;

			if (updateListener != null)
				contract.getPositions().getPosition().setOffsetAlgorithm(updateListener);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL - add contract data");
		}
	}

	private int indexOf(ContractState contract) {
		int i = -1;

		if (contract.getInstrument() == null) {
			if (primaryContract != null) {
				i = 0;
			}
		} else {
			i = contractIndex.get(contract.getInstrument());
		}

		return i;
	}

	public synchronized void removeContract(ContractState contract) {
		try {
			int index = indexOf(contract);

			// A negative index means the contract is not in this account; the caches are still
			// invalidated below.
			if (index >= 0) {
				contracts.removeRange(index, 1);

				if (contract.getInstrument() == null) {
					primaryContract = null;
				}
				//Remove the contract from the contractIndex

				contractIndex.remove(contract.getInstrument());

				//Refresh the contractIndex map
				for (int i=index;i<contracts.size();i++) {
					ContractState c = (ContractState)contracts.get(i);
					contractIndex.put(c.getInstrument(), i);
				}

			}

			engines = null;
			netDirty = true;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL - remove contract data");
		}
	}

	public int getContractCount() {
		return contracts.size();
	}

	public ContractState getContract(int i) {
		return (ContractState)contracts.get(i);
	}

	public ContractState getContractFor(Contract instrument) {
		try {
			if (instrument == null) {
				return primaryContract;
			}

			// An instrument without pricing is normalized first; if normalization gives null, the
			// lookup falls back to the primary entry just as for a null instrument.
			if (instrument.getPricing() == null) {
				instrument = ContractFactory.getInstance().normalize(instrument);
			}

			if (instrument == null) {
				return primaryContract;
			}

			//Do the normalization if necessary
			if (OrderEntrySettings.getInstance().isPitAndElectronicOffset() && !(instrument instanceof ContractDetails)) {
				// The applyMode result replaces the instrument only when it is non-null, and
				// ContractDetails instances skip this step entirely.
				Contract resolved = ContractFactory.getInstance().applyMode(instrument, (byte) 0);

				if (resolved != null) {
					instrument = resolved;
				}
			}

			//Look up the contract in the index
			ContractState c1 = null;
			// Only the map lookup and the list read need the account lock, because getContractFor
			// itself is not synchronized.
			synchronized (this) {
				int index = contractIndex.get(instrument);
				if (index >= 0) {
					c1 = (ContractState)contracts.get(index);
				}
			}
			return c1;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL - fetch the contract data from account");
			return null;
		}
	}

	public synchronized ContractProfitEngine[] getEngines() {
		try {
			if (engines == null) {
				// The same array is returned to every caller until a change to the contracts sets
				// the field back to null.
				engines = new ContractProfitEngine[contracts.size()];
				for (int i=0; i<contracts.size(); i++) {
					ContractState c = (ContractState)contracts.get(i);
					engines[i] = c.getEngine();
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL - expose the contract engines");
		}

		return engines;
	}

	public synchronized ObjectListView getNetPositions() {
		try {
			if (netDirty) {
				boolean hasPrimary = false;
				netPositions.clear();
				for (int i=0; i<contracts.size(); i++) {
					ContractState c = (ContractState)contracts.get(i);
					netPositions.add(c.getPositions());

					if (c == primaryContract) {
						hasPrimary = true;
					}
				}
				// Appends the primary's positions when the primary is not found in the list, so
				// the result includes it whenever one is set.
				if ((primaryContract != null) && !hasPrimary) {
					netPositions.add(primaryContract.getPositions());
				}
				netDirty = false;
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL - expose net positions");
		}

		return netPositions.getView();
	}

	public void forceUpdate() {
		try {
			// Refreshes each engine in list order; getEngines takes the account lock, but the
			// refresh calls run outside it.
			ContractProfitEngine[] ps = getEngines();
			for (int i=0; i<ps.length; i++) {
				ps[i].refresh();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL - force update for all contract engines");
		}
	}

	public synchronized void markNetDirty() {
		netDirty = true;
	}
}
