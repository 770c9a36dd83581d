/*
 * Contract list holding at most one contract: size is 0 for a null contract and 1 otherwise, and
 * getItem returns it only for index 0, with null for every other index.
 */
package CVS.quotes.monitor;

import CVS.contract.Contract;
import CVS.contract.lookup.ContractList;

import java.util.Objects;

class SingleValueModel implements ContractList {

	private Contract value;
	public SingleValueModel(QuoteMonitorPanel panel, Contract value) {
		Objects.requireNonNull(panel);
		this.value = value;
	}

	@Override
	public int size() {
		return (this.value == null) ? 0 : 1;
	}

	@Override
	public Contract getItem(int i) {
		if (i == 0)
			return this.value;
		else
			return null;
	}	
}
