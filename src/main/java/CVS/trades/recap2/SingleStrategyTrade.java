/*
 * Recap row for one strategy fill, with the fills of its legs grouped by leg name. The constructor
 * records the names of the strategy's outrights, in order, as legIds. addLeg then wraps each leg
 * fill as a SingleOutrightTrade and adds it to that leg's PriceAveragedTrades2 group, creating the
 * group on first use. legIds keeps the order of the legs, while legs is a HashMap whose iteration
 * order is unspecified.
 */
package CVS.trades.recap2;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.quotes.ContractConverter;
import CVS.dom.connection.FilledOrder;
import CVS.util.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SingleStrategyTrade extends TradeRow {

	/**
	 * Maps each leg name to its PriceAveragedTrades2 group of fills.
	 */
	private HashMap legs;
	private List legIds;

	/**
	 * When set, new leg entries are built without the strategy contract.
	 */
	private boolean snapshotMode = false;


	public SingleStrategyTrade(FilledOrder fill, RecapSettings settings) {

		super(fill,settings);

		// The map capacity follows the number of outrights with a minimum of 2, and falls back to
		// 2 if reading the strategy fails.
		int initialCapacity = 2;

		try {

			Contract contract = fill.getPrice();

			if (contract instanceof Strategy) {
				Strategy strategy = ContractConverter.convertStrategyToGui((Strategy) contract);

				ObjectListView outrights = strategy.getOutrights();
				if (outrights != null && outrights.size() > 0) {

					initialCapacity = outrights.size();
					legIds = new ArrayList(initialCapacity);

					Contract leg;
					for (Iterator it = outrights.iterator(); it.hasNext();) {
						leg = (Contract) it.next();
						if (leg != null) {
							legIds.add(leg.getName());
						}
					}
				}

				if (initialCapacity < 2) {
					initialCapacity = 2;
				}
			}
		} catch (Throwable t) {

			initialCapacity = 2;
		}
		
		legs = new HashMap(initialCapacity);
	}


	/**
	 * Releases every leg group before dropping the map.
	 */
	protected void release() {

		if (isReleased2()) return;

		if (legs != null) {
			for (Iterator it = legs.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry =(Map.Entry) it.next();
				PriceAveragedTrades2 singleLegTrades = (PriceAveragedTrades2) entry.getValue();
				if (singleLegTrades != null) singleLegTrades.release();
			}

			legs.clear();
			legs = null;
		}

		super.release();
	}


	/**
	 * A failure is reported and the leg is skipped. legIds is created here if the constructor
	 * found no outrights, and a leg name seen for the first time is appended to it.
	 */
	void addLeg(FilledOrder singleLegTrade) {

		try {
			String legName = null;

			PriceAveragedTrades2 singleLegTrades = null;
			SingleOutrightTrade entry;
			if(!this.snapshotMode){
				entry = new SingleOutrightTrade(singleLegTrade, this.context,this.getContract());
			}else{
				entry = new SingleOutrightTrade(singleLegTrade, this.context);
			}
			legName = entry.getKey().getName();

			if (legIds == null) legIds = new ArrayList(5);
			if (!legIds.contains(legName)) legIds.add(legName);

			singleLegTrades = (PriceAveragedTrades2) legs.get(legName);
			if (singleLegTrades == null) {

				singleLegTrades = new PriceAveragedTrades2(PriceMode.OUTRIGHT_FROM_STRATEGY,entry);

				legs.put(legName, singleLegTrades);

			} else {
				singleLegTrades.addTrade(entry);
			}

		} catch (Throwable t) {

			ErrorReporter.report(t, getClass(), "TradesRecap exception adding leg " + singleLegTrade +" for strategy " + fill);
		}
	}


	PriceAveragedTrades2 getLeg(String legName) {
		return (PriceAveragedTrades2) legs.get(legName);
	}

	int legCount() {
		return legs.size();
	}


	List getLegIds() {
		return legIds;
	}

	/**
	 * Returns the fill's contract only when it is a Strategy, otherwise null.
	 */
	public Strategy getContract() {

		if (fill != null) {

			Contract price = fill.getPrice();

			if (price instanceof Strategy) {
				return (Strategy) price;
			}
		}

		return null;
	}


	/**
	 * Writes a debug line for the fill, then each leg name followed by its group, indented one
	 * level deeper.
	 */
	@Override
	public void appendText(StringBuilder sb, int indentCount) {

		try {
			StringBuilder indentSb = new StringBuilder();
			if (indentCount > 0) {
				for (int i = 0; i < indentCount; i++) {
					indentSb.append("\t");
				}
			}

			String indent = indentSb.toString();

			sb.append(indent).append(this.getClass().getSimpleName());
			sb.append(": FillSeq=").append(fill.getVenue2()).append(" ");
			sb.append("FillPFI=").append(fill.getTypeCode()).append(" ");
			sb.append("fillDecimalPrice=").append(fill.getQuantity()).append(" ");
			sb.append(fill.describe());

			sb.append("\n");

			PriceAveragedTrades2 trades;

			for (Iterator it = legs.entrySet().iterator(); it.hasNext();){
				Map.Entry entry = (Map.Entry) it.next();

				sb.append(indent).append((String) entry.getKey()).append("\n");

				trades = (PriceAveragedTrades2) entry.getValue();

				trades.appendText(sb, indentCount + 1);
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "SingleStrategyTrade.toDebugString() for " + fill);
		}
	}


	/**
	 * True when both rows have the same contract name and each leg of this row is on the same side
	 * as the leg of that name in other. Legs found only in other are not checked, and a leg
	 * missing from other is passed to isSameSide as null.
	 */
	public boolean sameLegsAs(SingleStrategyTrade other) {

		if (other != null && this.getContractName().equals(other.getContractName())) {
			Set entries = this.legs.entrySet();
			for (Iterator it = entries.iterator(); it.hasNext();) {

				Map.Entry entry = (Map.Entry) it.next();

				PriceAveragedTrades2 trades = (PriceAveragedTrades2) entry.getValue();
				PriceAveragedTrades2 otherTrades = other.getLeg((String) entry.getKey());
				if (!trades.isSameSide(otherTrades)) {
					return false;
				}
			}

			return true;
		}

		return false;
	}


	void enableSnapshotMode() {

		this.snapshotMode = true;
	}


	boolean isSnapshotMode() {
		return snapshotMode;
	}


	/**
	 * Flattens the trades of every group of every leg into one list, in map order; on failure, the
	 * trades gathered so far are returned.
	 */
	List getLegTrades() {

		List personality = new ArrayList();

		try {
			Set entries = legs.entrySet();
			for (Iterator it = entries.iterator(); it.hasNext();) {

				Map.Entry entry = (Map.Entry) it.next();

				PriceAveragedTrades2 trades = (PriceAveragedTrades2) entry.getValue();

				int n = trades.size();
				for (int i = 0; i < n; i++) {

					personality.addAll(trades.getGroup(i).getTrades());
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}

		return personality;
	}
	/**
	 * Follows the context's isLegPrice setting; without a context it returns true.
	 */
	public boolean hasTrades() {
		if (context != null)
			return context.isLegPrice();

		return true;
	}
}
