package CVS.rfq2;

import CVS.quotes.Rfq;

/**
 * Order entry model of a market-maker dialog opened on an RFQ: the RFQ's contract, quantity, side
 * and type.
 */
class RfqOrderModel extends ContractOrderModel {

	private final Rfq rfq;

	RfqOrderModel(Rfq rfq) {
		super(rfq.getContract());
		this.rfq = rfq;
	}

	@Override
	public int getQuantity() {
		return this.rfq.getQuantity();
	}

	@Override
	public Side getSide() {
		CVS.quotes.Side side = this.rfq.getSide();
		return side == null ? null : Side.valueOf(side.name());
	}

	@Override
	public RfqType getRfqType() {
		CVS.quotes.RfqType type = this.rfq.getType();
		return type == null ? null : RfqType.valueOf(type.name());
	}
}
