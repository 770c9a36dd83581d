package CVS.rfq2;

import CVS.LifecycleObject;
import CVS.contract.Contract;

/**
 * Order entry model of a market-maker dialog opened on a contract: no side, quantity or RFQ type.
 * The price is the contract's tick size, which the theoretical rows multiply by their tick offset.
 */
class ContractOrderModel extends LifecycleObject implements OrderEntryModel {

	private Contract contract;

	ContractOrderModel(Contract contract) {
		this.contract = contract;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		this.contract = null;
		super.release();
	}

	@Override
	public Contract getInstrument() {
		return this.contract;
	}

	@Override
	public char getQualifier() {
		return this.contract == null ? ' ' : this.contract.getPriceSymbol();
	}

	@Override
	public double getPrice() {
		return this.contract == null ? Double.NaN : this.contract.getTickSize();
	}

	@Override
	public int getQuantity() {
		return 0;
	}

	@Override
	public Side getSide() {
		return null;
	}

	@Override
	public RfqType getRfqType() {
		return null;
	}
}
