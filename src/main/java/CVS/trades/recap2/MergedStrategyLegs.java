/*
 * Merges strategy fills that share name, precision and side. Each added SingleStrategyTrade is
 * kept in trades and folded into a quantity-weighted average price, and its per-leg
 * PriceAveragedTrades2 groups are merged into one group per leg id in legTrades. The first trade's
 * getLegIds list fixes the leg order for panel, CSV, HTML, color and font output. canBeMergedWith
 * tests a new trade against the first trade's legs, and release tears down the leg groups and the
 * trades.
 */
package CVS.trades.recap2;

import CVS.LifecycleObject;
import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.PriceCodec;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * enclosure for strategy fills. All fills merged on strategy level first...then
 * all single strategy fills records (with the multiple legs) merged again on
 * leg level
 *
 */
class MergedStrategyLegs extends LifecycleObject implements TextExportable {

	/**
	 * Leg ids taken from the first trade only; later trades contribute just the legs whose ids
	 * appear here.
	 */
	private List legNames;
	private String strategyName;
	private char precision;
	private Side side;
	private double averagePrice;
	private double totalQuantity;
	/**
	 * Leg id to the merged PriceAveragedTrades2 for that leg, created the first time a trade
	 * supplies that leg.
	 */
	private HashMap legTrades;
	private List trades;
	/**
	 * Passed to each leg group's setHighlightFirst before building a panel, CSV or HTML.
	 */
	private boolean showDetails = false;
	/**
	 * In this class the key appears only in error reports.
	 */
	private String key=null;

	MergedStrategyLegs(SingleStrategyTrade first) {

		this.strategyName = first.getContractName();
		this.precision = first.getPrecision();
		this.side = first.getSide();
		averagePrice = 0.0;
		totalQuantity = 0.0;
		trades = new ArrayList();
		legNames = first.getLegIds();
		legTrades = new HashMap(first.legCount());

		// The key is built before addTrade so that the error report in the catch below can name
		// this object.
		buildKey();

		try {

			// On failure the object still exists with no trades, and canBeMergedWith then returns
			// false.
			addTrade(first);
		} catch (Exception e) {
			ErrorReporter.report(e, getClass(),
					"TradesRecap - exception addind " + first
							+ " to MergedStrategyLegs " + key);
		}
	}

  @Override
	protected void release() {
		// The guard makes a second release a no-op, so child groups and trades are not released
		// twice.
		if (isReleased2())
			return;

		strategyName = null;
		side = null;
		// explicitly release the child objects
		if (legTrades != null && legTrades.size() > 0) {
			for (Iterator it = legTrades.entrySet().iterator(); it
					.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();

				if (e.getValue() != null) {
					((PriceAveragedTrades2) e.getValue()).release();
				}
			}
			legTrades.clear();
			legTrades = null;
		}
		if (trades != null) {

			for (Iterator it = trades.iterator(); it.hasNext();) {
				SingleStrategyTrade t = (SingleStrategyTrade) it.next();
				if (t != null)
					t.release();

			}
			trades.clear();
			trades = null;
		}

		legNames = null;

		super.release();
	}

	private void buildKey() {

		StringBuilder builder = StringBuilderPool.borrow();
		builder.append(strategyName).append("_").append(precision).append("_")
				.append(side);
		key = builder.toString();
		StringBuilderPool.recycle(builder);
	}

	/**
	 * A null trade is ignored entirely: it is not stored, averaged or merged into the legs.
	 */
	void addTrade(SingleStrategyTrade trade) {
		if (trade == null)
			return;

		trades.add(trade);

		// quantity weighted average price
		if (!Double.isNaN(trade.getPrice()) && !Double.isNaN(averagePrice)) {
			double total = totalQuantity + trade.getAmount();

			// When the amounts sum to zero, the average keeps its old value instead of dividing by
			// zero.
			if (total != 0)
				averagePrice = (totalQuantity * averagePrice + trade.getAmount()
						* trade.getPrice()) / total;
		}

		totalQuantity += trade.getAmount();

		if (legNames != null && legNames.size() > 0) {
			for (Iterator it = legNames.iterator(); it.hasNext();) {
				String legId = (String) it.next();

				PriceAveragedTrades2 pat = trade.getLeg(legId);
				PriceAveragedTrades2 tp = (PriceAveragedTrades2) legTrades
						.get(legId);
				if (pat != null) {
					// A leg group is created from the first trade that supplies that leg, and
					// every trade's leg is then merged into it with mergeFrom.
					if (tp == null) {
						tp = new PriceAveragedTrades2(pat);
						legTrades.put(legId, tp);
					}
					tp.mergeFrom(pat);

				}
			}
		}
	}

	/**
	 * whether the given trade has the same legs as the trades merged here
	 *
	 * @param otherTrade
	 * @return
	 */
	boolean canBeMergedWith(SingleStrategyTrade otherTrade) {
		try {
			// An object whose first addTrade failed has no trades and so never accepts a merge.
			if (trades.size() <= 0 || trades.get(0) == null)
				return false;
			if ((((SingleStrategyTrade) trades.get(0)).sameLegsAs(otherTrade)))
				return true;
			else
				return false;
		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(),
					"TradesRecap - exception at canBeMergedWith() with "
							+ otherTrade.describeFill() + " for MergedStrategyLegs "
							+ key);
		}
		return false;
	}

	public String getFormattedPfi() {
		// Formats the weighted averagePrice with the strategy's precision code.
		return PriceCodec.formatValue(precision, averagePrice);
	}

	@Override
	public void appendText(StringBuilder builder, int indent) {

		try {

			// Builds one tab per indent level. The prefix is used for the header and section
			// lines, and nested items receive indent + 1.
			StringBuilder tab = new StringBuilder();
			if (indent > 0) {
				for (int i = 0; i < indent; i++)
					tab.append("\t");
			}

			String prefix = tab.toString();
			builder.append(prefix).append(getClass().getSimpleName())
					.append("\t");

			builder.append(OrderTextFormatter.describeSide(side)).append(" ");
			builder.append(OrderEntryUtilities
					.representQuantity(totalQuantity)).append(" ");
			builder.append(strategyName);

			builder.append(" PFI=").append(precision);
			builder.append(" @").append(getFormattedPfi());

			builder.append("\n");

			builder.append(prefix).append(
					"---------------single strategy trades (with their legs): \n");

			Iterator it = trades.iterator();

			while (it.hasNext()) {
				SingleStrategyTrade item = (SingleStrategyTrade) it.next();

				if (item != null) {

					item.appendText(builder, indent + 1);

					builder.append("\n");
				}

			}

			builder.append("\n");

			builder.append(prefix).append(
					"---------------merged leg trades: \n");

			// The order here follows HashMap iteration, which is unspecified, unlike the legNames
			// order used by the panel, CSV and HTML output.
			for (Iterator it2 = legTrades.entrySet().iterator(); it2.hasNext();) {
				Map.Entry e = (Map.Entry) it2.next();

				builder.append(prefix).append((String) e.getKey());
				((PriceAveragedTrades2) e.getValue())
						.appendText(builder, indent + 1);

				builder.append("\n");
			}

		} catch (Throwable th) {
			ErrorReporter.report(th, getClass());
		}
	}

	void setShowDetails(boolean showDetails) {
		this.showDetails = showDetails;

	}

	/**
	 * creates a horizontal panel with the panels of the merged legs
	 *
	 * @return
	 */
	ComponentPanel createPanel() {
		// The panel is laid out horizontally. After each present leg's panel, a 45-pixel strut is
		// added, including after the last one.
		ComponentPanel panel;

		panel = new ComponentPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		try {

			if (legNames != null) {
				for (Iterator it = legNames.iterator(); it.hasNext();) {
					String legName = (String) it.next();
					PriceAveragedTrades2 pa2 = (PriceAveragedTrades2) legTrades
							.get(legName);

					if (pa2 != null) {
						pa2.setHighlightFirst(showDetails);

						panel.add(pa2.createPanel());
						panel.add(Box.createHorizontalStrut(45));
					}
				}
			}
		} catch (Throwable th) {
			ErrorReporter
					.report(th, getClass(),
							"TradesRecap exception creating GUI component for MergedStrategyLegs for "
									+ key);
		}

		return panel;

	}

	// one csv row per merged group index, until the longest leg is exhausted
	void appendCsv(StringBuilder barMessage, int quantityPrecision,
			char pricePrecision) {
		try {
			if (legNames != null) {
				int maxLength = 0;
				// Row i holds the i-th price group of every leg. maxLength, the largest leg group
				// size, is only known after the first pass, so rows continue while ++i <
				// maxLength. With leg sizes 3 and 1, three rows are written, and rows 1 and 2 give
				// the second leg five empty columns. If no leg group exists, a single empty line
				// is written.
				for (int i = 0;;) {
					for (Iterator it = legNames.iterator(); it.hasNext();) {
						String legName = (String) it.next();

						PriceAveragedTrades2 pa2 = (PriceAveragedTrades2) legTrades
								.get(legName);

						if (pa2 != null) {
							pa2.setHighlightFirst(showDetails);

							if (pa2.size() > maxLength)
								maxLength = pa2.size();
							if (i < pa2.size()) {
								SameSidePriceOutright po = pa2.getGroup(i);
								if (po != null) {
									po.appendCsv(barMessage, quantityPrecision,
											pricePrecision);
									// The pricePrecision char is appended as the column separator
									// after each leg's group, and five of them stand for an absent
									// group.
									barMessage.append(pricePrecision);
								} else {
									// 5 empty columns
									for (int k = 0; k < 5; k++)
										barMessage.append(pricePrecision);
								}
							} else if (i >= pa2.size()) {
								// 5 empty columns
								for (int k = 0; k < 5; k++)
									barMessage.append(pricePrecision);
							}

						}
					}

					barMessage.append("\n");
					if (++i < maxLength)
						; // fill next row
					else
						break;
				}
			}
		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(),
					"TradesRecap exception creating CSV for MergedStrategyLegs for "
							+ key);
		}

	}

	protected void appendHtml(StringBuilder builder, int quantityPrecision,
			int tradesCount) {

		try {
			if (legNames != null) {
				int maxLength = 0;

				// This mirrors appendCsv row by row, with one <tr> per group index and five <td>
				// cells per leg.
				for (int i = 0;;) {
					builder.append("<tr>");

					for (int x = 0; x < legNames.size(); x++) {
						String legName = (String) legNames.get(x);

						PriceAveragedTrades2 pa2 = (PriceAveragedTrades2) legTrades
								.get(legName);

						if (pa2 != null) {
							pa2.setHighlightFirst(showDetails);

							if (pa2.size() > maxLength)
								maxLength = pa2.size();

							if (i < pa2.size()) {
								SameSidePriceOutright po = pa2.getGroup(i);
								if (po != null) {
									po.appendHtml(builder, quantityPrecision,
											tradesCount);
								} else {
									builder.append("<td></td>")
											.append("<td></td>")
											.append("<td></td>")
											.append("<td></td>")
											.append("<td></td>");
								}
							} else if (i >= pa2.size()) {
								builder.append("<td></td>").append("<td></td>")
										.append("<td></td>").append("<td></td>")
										.append("<td></td>");
							}

							// pad the row with empty cells up to tradesCount legs
							if (x == legNames.size() - 1) {
								// When the last leg name is handled, the row is padded to
								// tradesCount legs. For example, 2 legs with tradesCount 4 add
								// (4-2)*5 = 10 borderless cells.
								if (legNames.size() < tradesCount) {
									for (int k = 0; k < (tradesCount - legNames
											.size()) * 5; k++)
										builder.append(
												"<td class='noborder'></td>");
								}
							}

						}

					}
					builder.append("</tr>\n");

					if (++i < maxLength)
						; // fill next row
					else
						break;
				}
			}
		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(),
					"TradesRecap exception creating HTML for MergedStrategyLegs for "
							+ key);
		}
	}

	/**
	 * Styling is forwarded to each leg group in legNames order, and missing groups are skipped.
	 */
	public void setColors(Color fg, Color bg) {

		if (legNames != null) {
			for (Iterator it = legNames.iterator(); it.hasNext();) {
				String legName = (String) it.next();

				PriceAveragedTrades2 pa2 = (PriceAveragedTrades2) legTrades
						.get(legName);

				if (pa2 != null)

					pa2.setColors(fg, bg);
			}
		}

	}

	/**
	 * Like setColors, this only reaches leg groups that already exist, so it needs to be called
	 * again after new legs appear.
	 */
	public void setFont(Font font) {

		if (legNames != null) {
			for (Iterator it = legNames.iterator(); it.hasNext();) {
				String legName = (String) it.next();

				PriceAveragedTrades2 pa2 = (PriceAveragedTrades2) legTrades
						.get(legName);

				if (pa2 != null)

					pa2.setFont(font);
			}
		}

	}

}
