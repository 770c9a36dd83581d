package CVS.rfq2;

import CVS.quotes.Rfq;

/**
 * The RFQ that a market-maker popup answers, shared by the side and quote rows that show its terms.
 */
class BacktestConfig {

	private final Rfq rfq;

	public BacktestConfig(Rfq rfq) {
		this.rfq = rfq;
	}

	public Rfq getRfq() {
		return this.rfq;
	}

	/** The RFQ's side as a popup side, or null when the RFQ has none. */
	public Side getSide() {
		CVS.quotes.Side side = (this.rfq == null) ? null : this.rfq.getSide();
		return side == null ? null : Side.valueOf(side.name());
	}

	public int getQuantity() {
		return (this.rfq == null) ? 0 : this.rfq.getQuantity();
	}
}
