package CVS.rfq.table;

import CVS.contract.Strategy;
import CVS.i18n.Messages;
import CVS.quotes.Side2;
import CVS.uds.ui.LegSide;
import CVS.uds.ui.StrategyLeg;

import CVS.collections.ObjectListView;

/**
 * One row of the UDS history table: an accepted or rejected request of the UDS manager, with the
 * texts that the columns, the tooltips and the sorting show.
 */
class UdsEntry {

	private final CVS.uds.ui.UdsEntry entry;

	UdsEntry(CVS.uds.ui.UdsEntry entry) {
		this.entry = entry;
	}

	/** The manager's entry; the key of the row for removal. */
	public CVS.uds.ui.UdsEntry getKey() {
		return entry;
	}

	public Strategy getStrategyObject() {
		return entry.getExchangeContract();
	}

	public String getStrategyName() {
		Strategy strategy = entry.getExchangeContract();
		return strategy == null ? "" : strategy.getName();
	}

	public int getLegCount() {
		ObjectListView legs = entry.getTrade() == null ? null : entry.getLegs();
		return legs == null ? 0 : legs.size();
	}

	/** Short text of a leg, such as "Buy 2 ESZ6". */
	public String getLeg(int index) {
		StrategyLeg leg = (StrategyLeg) entry.getLegs().get(index);
		Side2 side = leg.getSide() == LegSide.BUY ? Side2.BUY : Side2.SELL;
		return ContractDescriptions.describeLeg(
				new CVS.quotes.UdsEntry(leg.getContract(), side, leg.getQuantity()));
	}

	/** The legs one after the other, separated by commas. */
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getLegCount(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(getLeg(i));
		}
		return sb.toString();
	}

	public String getStatus() {
		return entry.isAccepted() ? Messages.getMessage("UDS", "Accepted")
				: Messages.getMessage("UDS", "Rejected");
	}

	public String getReason() {
		String reason = entry.getRejectReason();
		return reason == null ? "" : reason;
	}

	public long getTimestamp() {
		return entry.getTimestamp();
	}

	/** Accepted entries are shown active; rejected ones in the rejected colour. */
	public boolean isActive() {
		return entry.isAccepted();
	}
}
