package CVS.rfq2;

import CVS.contract.Contract;

/**
 * Re-posts RfqMarketMaker.triggerMarket to the event thread.
 */
class ContractTriggerTask implements Runnable {

	private final RfqMarketMaker owner;
	private final Contract contract;

	ContractTriggerTask(RfqMarketMaker owner, Contract contract) {
		this.owner = owner;
		this.contract = contract;
	}

	@Override
	public void run() {
		this.owner.triggerMarket(this.contract);
	}
}
