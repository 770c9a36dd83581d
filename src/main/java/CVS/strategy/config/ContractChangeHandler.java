package CVS.strategy.config;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * A contract chosen in one of the contract fields refreshes the prices shown next to them.
 */
class ContractChangeHandler implements StringActionListener {
	final StrategyConfigWindow owner;
	ContractChangeHandler(StrategyConfigWindow owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	public void actionPerformed(String command) {
		owner.updatePriceFields(command);
	}
}
