/*
 * Folds the leaf position rows under one tree node into a single totals row. addPosition is the
 * core: for each leaf it merges text columns (equal values are kept, differing ones collapse to
 * the summary label), nets quantities by side, narrows the contract to one shared by all leaves or
 * null, adds up deviations per tick offset, and through accumulatePrice builds the average prices
 * and profit/loss totals. applyToItem sends each update type either to a full rebuild
 * (updateFields: resetState, then re-add every leaf) or to a partial pass that gathers the leaves
 * again and redoes one column group. resetState must run before leaves are re-added, or every
 * counter would count each leaf twice.
 */
package CVS.deviations.table;

import CVS.quotes.PriceConverter;
import CVS.quotes.ServerAPI;
import CVS.quotes.ContractConverter;
import CVS.util.StringBuilderPool;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.orderentry2.AggregatedPosition;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry.OrderEntrySettings;
import CVS.colors.DisplayMode2;
import CVS.q.u.v.opm.UpdateType;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.columns.OrderColumn;
import CVS.volatility.TickOffset;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.contract.CurrencyCode;
import CVS.contract.PriceCodec;
import CVS.contract.OptionRoot;
import CVS.contract.Strategy;
import CVS.contract.ContractDetails;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.HashSet;

/**
 * Groups a collection of <code>PositionItem</code>s.
 */
public class PositionGroup extends TreeNode2 {

	/**
	 * Bracketed group name built by setName; toString, equals and getKey all read it.
	 */
	private String displayName;

	/**
	 * Shared by all instances and re-read by every constructor; isContractResolved tells a
	 * resolved contract from a placeholder by searching the CONTRACT text for these labels.
	 */
	private static String summaryLabel = Messages.getMessage("OrderEntry", "[Summary]");
	private static String strategyLabel = Messages.getMessage("OrderEntry", "[Strategy]");
	/**
	 * Each average starts as NaN and is only set in accumulatePrice, as the matching cost divided
	 * by the matching count.
	 */
	private double averagePrice = Double.NaN;
	private double averageSellPrice = Double.NaN;
	private double averageBuyPrice = Double.NaN;
	private double averageOpenPrice = Double.NaN;
	/**
	 * Quantity/cost pairs for open, closed-buy, closed-sell and all quantity; cost is quantity
	 * times each position's average price, so cost/count is a quantity-weighted average.
	 */
	private float openCount = 0;
	private double openCost = 0;
	private float closedSellCount = 0;
	private double closedSellCost = 0;
	private float closedBuyCount = 0;
	private double closedBuyCost = 0;
	private float totalCount = 0;
	private double totalCost = 0;
	/**
	 * Stays true only while every position added so far has the same average price as the group;
	 * once false it stays false until a reset.
	 */
	private boolean firstPriceOnly = true;
	private boolean hasOptionValue;
	private boolean hasStockValue;
	/**
	 * Side of the first position added; set to null as soon as a position of another side arrives,
	 * so null here means mixed sides.
	 */
	private Side lastSide = null;
	/**
	 * Net side shown by the row; SELL only when netQuantity is negative, so a flat net counts as
	 * BUY.
	 */
	protected Side side = Side.BUY;
	protected double lastTickValue = 0;
	protected double settlementValue = 0;
	private double futuresProfitLoss = 0;
	private double optionsProfitLoss = 0;
	private double stocksProfitLoss = 0;
	protected double todayProfitLoss = 0;
	protected double commissionTotal = 0;

	protected double optionValueTotal = 0;
	protected double stockValueTotal = 0;
	/**
	 * Signed sum of leaf absolute quantities: buys add, sells subtract.
	 */
	protected int netQuantity = 0;
	/**
	 * Netted by side the same way as netQuantity; totalQuantity is set separately by
	 * updateTotalQuantity.
	 */
	private int outrightQuantity = 0;
	private int spreadQuantity = 0;
	private int totalQuantity = 0;
	/**
	 * Unsigned sum of leaf absolute quantities, whatever their side.
	 */
	protected int filledQuantity = 0;
	protected int absoluteQuantity = 0;
	protected double lastTickPrice = Double.NaN;
	protected double lastTick = Double.NaN;
	protected double settlement = Double.NaN;
	protected Timestamp2 firstFillDate;
	protected Timestamp2 orderDate;
	/**
	 * -1 until a position supplies a value; afterwards it holds the value of the last position
	 * added.
	 */
	private long goodTillDate = -1l;
	protected double strike = Double.NaN;
	protected Contract contract = null;
	protected String currency = "USD";
	protected boolean firstPosition;
	protected String averagePriceTooltip;
	/**
	 * Timestamp of the newest fill among the added positions; FILL_DATE and TIME cells show the
	 * text of the position it came from.
	 */
	private Timestamp2 lastFillDate;

	// the average mm price for the (possibly) many instruments
	private double mmPrice;

	// the total deviation for the (possibly) many instruments
	private double deviationTotal;

	// each instrument's deviation
	private double[] deviationValues = new double[0];

	// each instrument's delta
	private double[] deltaValues = new double[0];

	// each instrument's price
	private double[] priceValues = new double[0];

	// each instrument's tick
	private int[] tickValues = new int[0];

	/**
	 * Number of accumulatePrice calls since the last reset; a value of 1 marks the first price
	 * seen.
	 */
	private int positionCount;

	/**
	 * resetState runs first so the text row and all counters exist before the label, column and
	 * name are applied.
	 */
	public PositionGroup(final OrderColumn column, final String totalName) {
		resetState();

		setLabel(totalName);
		setGroup(column);
		setName(totalName);

		// Re-reading the shared labels lets a newly built group pick up the current message text.
		summaryLabel = Messages.getMessage("OrderEntry", "[Summary]");
		strategyLabel = Messages.getMessage("OrderEntry", "[Strategy]");
	}

	/**
	 * Grouping by contract, price or order number each gets its own icon; any other column leaves
	 * the icon unchanged.
	 */
	public void setGroup(final OrderColumn column) {
		super.setColumn(column);

		if (column == OrderColumn.CONTRACT) {
			metrics.setIconName("oe agregate order group");
		} else if (column == OrderColumn.PRICE) {
			metrics.setIconName("oe agregate position group");
		} else if (column == OrderColumn.ORDER_NR) {
			metrics.setIconName("oe legend small");
		}
	}

	/**
	 * Sets the name to appear in the totals row to the given text.
	 * 
	 * @param totalName the text to set
	 */
	public void setName(final String totalName) {
		// A leading "pos_" prefix is dropped before bracketing, e.g. "pos_ES" becomes "[ES]".
		String n = totalName;
		if (n.startsWith("pos_")) {
			n = n.substring(4);
		}
		this.displayName = "[" + n + "]";
	}

	@Override
	public Object getCellValue(final OrderColumn col) {
		// Numeric and date columns return typed values; quantities are scaled down through the
		// contract; every other column falls back to its display text.
		switch (col) {
		case CONTRACT:
			return contract;
		case FILL_DATE:
		case TIME:
			return lastFillDate;
		case GOOD_TILL_DATE:
			return goodTillDate;
		case QUANTITY:
			return OrderEntryUtilities.scaleDownQuantity(contract, absoluteQuantity);
		case OUTRIGHT_QTY:
			return OrderEntryUtilities.scaleDownQuantity(getContract(), outrightQuantity);
		case SPREAD_QTY:
			return OrderEntryUtilities.scaleDownQuantity(getContract(), spreadQuantity);
		case TOTAL_QTY:
			return OrderEntryUtilities.scaleDownQuantity(getContract(), totalQuantity);
		case STRIKE:
			return strike;
		case ORDER_DATE:
			return orderDate;
		case PRICE:
			return averagePrice;
		case LAST_TICK:
			return lastTick;
		case SETTLEMENT:
			return settlement;
		case SIDE:
			return side;
		case FUTURES_PROFIT_LOSS:
			return hasFuturesPosition() ? null : futuresProfitLoss;
		case OPTIONS_PROFIT_LOSS:
			return hasFuturesPosition() ? optionsProfitLoss : null;
		case STOCKS_PROFIT_LOSS:
			return hasStocksPosition() ? stocksProfitLoss : null; 
		case TODAY_PROFIT_LOSS:
			return todayProfitLoss;
		default:
			return getText(col);
		}
	}

	@Override
	public Side getSide() {
		return side;
	}

	@Override
	public Contract getContract() {
		return contract;
	}
	
	@Override 
	public boolean hasFuturesPosition() {
		// Decided by the first child alone; a group with no children reports no futures position.
		if (children != null && !children.isEmpty()) {
			return children.get(0).hasFuturesPosition();
		}
		return false;
	}
	
	@Override
	public boolean hasStocksPosition() {
		// Like hasFuturesPosition, only the first child is asked; no children gives false.
		if (children != null && !children.isEmpty()) {
			return children.get(0).hasStocksPosition();
		}
		return false; 
	}
	
	@Override
	public NetPosition getCommonGroup() {
		// Returns the net position shared by the children, compared by equals and by key; any
		// mismatch gives null, and so does an empty group.
		if (children != null && !children.isEmpty()) {
			NetPosition result = null;
			for (TreeNode2 c: children) {
				NetPosition pg = c.getCommonGroup();
				if (result == null) {
					result = pg;
					continue;
				}
				if (!result.equals(pg) || !result.getKey().equals(pg.getKey())) {
					return null;
				}
			}
			return result;
		} 
		
		return null;
	}

	@Override
	public void applyToItem(final UpdateType type) {
		// FIELDS re-reads settings before rebuilding, so colours and the P/L currency are current
		// before any totals are formatted; LAST_TICK recomputes only prices and P/L, and unlisted
		// update types are ignored.
		switch (type) {
		case SETTINGS:
			applySettings();
			break;
		case FIELDS:
			applySettings();
			updateFields();
			break;
		case LAST_TICK:
			recalculate();
			break;
		case DEVIATIONS:
			updateDeviations();
			break;
		case ESTIMATED_PRICE:
			updateEstimations();
			break;
		case MM_PRICE:
			updateMmPrices();
			break;
		case TOTAL_QTY:
			// Total quantity is only kept up to date when all leaves resolve to one contract,
			// because it is formatted with that contract.
			if (isContractResolved()) {
				updateTotalQty();
			}
			break;
		default:
		}
	}

	/**
	 * Without an editor nothing changes; otherwise colours come from the editor and the currency
	 * code comes from its "dc" string, which the P/L formatting later uses.
	 */
	private void applySettings() {
		if (editor != null) {
			final Color bg = editor.getColor(true, this);
			final Color fg = editor.getColor(false, this);
			metrics.setBackground(bg);
			metrics.setForeground(fg);

			currency = editor.getString("dc");
		}
	}

	/**
	 * Full rebuild. The counters are cleared, each leaf is added in tree order, then the totals
	 * that need the whole leaf list are computed, the ancestors' margins are refreshed, and the
	 * list is released. Every leaf is cast to PositionItem. Always returns true.
	 */
	private boolean updateFields() {
		resetState();

		// add each of the children to the aggr position
		int leafCount = TreeNode2.countLeaves(this);
		ObjectList positions = new ObjectList(leafCount);
		TreeNode2.addLeavesTo(this, positions);

		for (int i = 0; i < positions.size(); i++) {
			PositionItem pos = (PositionItem) positions.get(i);
			addPosition(pos);
		}

		// isContractResolved reads the CONTRACT text written by addPosition, so it is only
		// meaningful after the loop.
		if (isContractResolved()) {
			updateTotalQuantity(positions.getView());
		}

		updateEstimatedPrice(positions.getView());
		updateMmPrice(positions.getView());

		updateOutrightMarginForAncestors();
		updateTotalOutrightMarginForAncestors();
		updateGrossTotalOutrightMarginForAncestors();

		// release comes after the last use of the list and of the views taken from it.
		positions.release();

		return true;
	}

	/**
	 * Plain mean of the leaf estimation prices, not weighted by quantity; e.g. 100.5 and 101.5
	 * give 101.0. With no leaves the price stays NaN and is formatted as such. Errors are
	 * reported, not thrown.
	 */
	private void updateEstimatedPrice(final ObjectListView positions) {
		try {
			double estimatedP = Double.NaN;
			// calculate the estimated price
			if (positions.size() > 0) {
				estimatedP = 0;
				int counted = 0;
				for (int i = 0; i < positions.size(); i++) {					
					if (((TreeNode2) positions.get(i)) instanceof PositionItem) {
						estimatedP += ((PositionItem) positions.get(i)).getEstimationPrice();
						counted++;
					}
				}
				if (counted > 0) {
					estimatedP = estimatedP / counted;
				}
			}

			// display it
			String val = "";
			// With a resolved contract the price uses that contract's price format; otherwise a
			// generic codec format is used.
			final Contract nf = getContract();
			if (nf == null) {
				val = PriceCodec.formatValue('4', estimatedP);
			} else {
				// Using price converter we will format the value.
				val = PriceConverter.formatPrice(nf, estimatedP);
			}
			setText(OrderColumn.ESTIMATED_PRICE, val);
		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass(), "OPM - update the estimated price for the positions group");
		}

	}

	/**
	 * Sums getTotalQuantity once per distinct contract, so two leaves on the same contract that
	 * each report 5 add up to 5, not 10. Leaves without a contract are always counted.
	 * Distinctness depends on the contract's equals and hashCode.
	 */
	private void updateTotalQuantity(final ObjectListView positions) {
		try {
			final HashSet contracts = new HashSet();
			int netTotalQty = 0;
			for (int i = 0; i < positions.size(); i++) {
				TreeNode2 node = ((TreeNode2) positions.get(i));
				if (node instanceof PositionItem) {
					Contract con = node.getContract();
					if (con != null) {
						if (contracts.contains(con)) {
							// this contract seems to be already counted
							continue;
						}
						contracts.add(con);
					}
					netTotalQty += node.getTotalQuantity();
				}
			}
			contracts.clear();
			totalQuantity = netTotalQty;
			// The result reads e.g. "Net Long 5" or "Net Short 3", or is empty for zero.
			final String val = formatQuantity(netTotalQty);
			setText(OrderColumn.TOTAL_QTY, val);
		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass(), "OPM - positions group - update total quantity");
		}
	}

	/**
	 * Zero gives an empty string. A negative quantity is shown as "Net Short" with its absolute
	 * value, e.g. -3 becomes "Net Short 3". If formatting fails partway, whatever text was built
	 * so far is returned.
	 */
	private String formatQuantity(int qty) {
		final StringBuilder buff = StringBuilderPool.borrow();
		if (qty != 0) {
			try {
				if (qty < 0) {
					buff.append(Messages.getMessage("OrderEntry", "Net Short"));
					qty = -qty;
				} else {
					buff.append(Messages.getMessage("OrderEntry", "Net Long"));
				}
				buff.append(" ");
				buff.append(OrderEntryUtilities.formatQty(getContract(), qty));				
			} catch (final Throwable e) {
				ErrorReporter.report(e, getClass(), "OPM - positions group - represent computed quantity: " + qty);
			}
		}
		// The text is copied out before the pooled builder is returned, because the pool may hand
		// that builder out again.
		final String rv = buff.toString();
		StringBuilderPool.recycle(buff);
		return rv;
	}

	/**
	 * Same unweighted mean as updateEstimatedPrice, but over MM prices; the result is also kept in
	 * mmPrice for getMmPrice.
	 */
	private void updateMmPrice(final ObjectListView positions) {
		try {
			double mmP = Double.NaN;
			// calculate the mm price
			if (positions.size() > 0) {
				mmP = 0;
				int counted = 0;
				for (int i = 0; i < positions.size(); i++) {
					if (((TreeNode2) positions.get(i)) instanceof PositionItem) {
						mmP += ((PositionItem) positions.get(i)).getMmPrice();
						counted++;
					}
				}
				if (counted > 0) {
					mmP = mmP / counted;
				}
			}

			// display it
			mmPrice = mmP;
			String val = "";
			final Contract nf = getContract();
			if (nf == null) {
				val = PriceCodec.formatValue('4', mmP);
			} else {
				// Using price converter we will format the value.
				val = PriceConverter.formatPrice(nf, mmP);
			}
			setText(OrderColumn.MM_PRICE, val);
		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass(), "OPM - update the MM price for the positions group");
		}

	}

	public double getMmPrice() {
		return mmPrice;
	}

	/**
	 * Puts the row back to its state before any position: a fresh empty text row, NaN averages,
	 * zero counters and quantities, no contract or dates, and BUY as the side. firstPosition is
	 * set back so the next addPosition takes its first-position branches. mmPrice is not cleared
	 * here.
	 */
	private void resetState() {

		// remove all existing column values
		texts = OrderColumn.newEmptyRow();

		averagePrice = Double.NaN;
		positionCount = 0;
		totalCount = 0;
		totalCost = 0;

		averageOpenPrice = Double.NaN;
		openCount = 0;
		openCost = 0;

		averageSellPrice = Double.NaN;
		closedSellCount = 0;
		closedSellCost = 0;

		averageBuyPrice = Double.NaN;
		closedBuyCount = 0;
		closedBuyCost = 0;

		firstPriceOnly = true;
		hasOptionValue = false;
		hasStockValue = false;
		lastSide = null;
		firstPosition = true;
		lastTickValue = 0;
		settlementValue = 0;
		futuresProfitLoss = 0;
		optionsProfitLoss = 0;
		stocksProfitLoss = 0;
		todayProfitLoss = 0;
		commissionTotal = 0;
		optionValueTotal = 0;
		stockValueTotal = 0;
		lastTickPrice = Double.NaN;
		lastTick = Double.NaN;
		settlement = Double.NaN;
		firstFillDate = null;
		lastFillDate = null;
		orderDate = null;
		goodTillDate = -1l;
		strike = Double.NaN;
		contract = null;
		netQuantity = 0;
		outrightQuantity = 0;
		spreadQuantity = 0;
		totalQuantity = 0;
		filledQuantity = 0;
		absoluteQuantity = 0;
		side = Side.BUY;

		// nuke the devs
		deviationTotal = 0;
		// Zero-length arrays make accumulateDeviations reallocate them to the first position's
		// tick count.
		deviationValues = new double[0];
		deltaValues = new double[0];
		priceValues = new double[0];
		tickValues = new int[0];
	}

	/**
	 * Null is ignored. Field merging, quantities, contract and deviations run in one guarded block
	 * whose errors are reported with the order text when one is available. accumulatePrice runs
	 * outside that block, so prices still accumulate if merging failed. firstPosition is cleared
	 * only at the very end.
	 */
	private void addPosition(final PositionItem position) {
		if (position == null) {
			return;
		}

		// Read once per call; it decides whether contracts are compared and shown in the offset
		// mode.
		boolean ticksMode = OrderEntrySettings.getInstance().isPitAndElectronicOffset();

		try {
			// mergeField merges the value of the given column in the
			// PositionItem (position) into this group's value for that column

			mergeField(OrderColumn.CONTRACT_DESCRIPTION, position);
			mergeField(OrderColumn.ENTERED_BY, position);
			mergeField(OrderColumn.PUT_CALL, position);
			mergeField(OrderColumn.SALES_CODE, position);
			mergeField(OrderColumn.ACCOUNT_NR, position);
			mergeField(OrderColumn.ACCOUNT_NAME, position);
			mergeField(OrderColumn.SESSION, position);
			mergeField(OrderColumn.STATUS, position);
			mergeField(OrderColumn.REPORT_FILL, position);
			mergeField(OrderColumn.ORDER_NR, position);
			mergeField(OrderColumn.POSITION, position);
			mergeField(OrderColumn.EXCHANGE_ORDER_ID, position);
			mergeField(OrderColumn.ORDER_TYPE, position);
			mergeField(OrderColumn.SPECIAL_INSTRUCTIONS, position);
			mergeField(OrderColumn.CHAIN, position);
			mergeField(OrderColumn.SECONDARY_ORDER_NR, position);
			mergeField(OrderColumn.INITIAL_ORDER_PRICE, position);
			mergeField(OrderColumn.LIFETIME, position);
			mergeField(OrderColumn.GOOD_TILL_DATE, position);
			mergeField(OrderColumn.ORDER_LIST_ID, position);
			mergeField(OrderColumn.EXPIRATION_DATE, position);
			mergeField(OrderColumn.OPTION_VALUE, position);
			mergeField(OrderColumn.STOCKS_VALUE, position);
			mergeField(OrderColumn.GIVEUP_ACCOUNT, position);
			mergeField(OrderColumn.GIVEUP_FIRM, position);
			
			mergeField(OrderColumn.CONTRA_FIRM, position);
			mergeField(OrderColumn.CONTRA_ACCOUNT, position);

			mergeField(OrderColumn.CONTRACT_NR, position);
			mergeField(OrderColumn.CURRENCY, position);
			mergeField(OrderColumn.PRODUCT, position);
			mergeField(OrderColumn.EXCHANGE, position);
			mergeField(OrderColumn.CONTRACT_MONTH, position);
			mergeField(OrderColumn.QUOTED_INSTRUMENT, position);
			mergeField(OrderColumn.SHORT_INSTRUMENT, position);
			mergeField(OrderColumn.ORDER_CHAIN_ID, position);
			mergeField(OrderColumn.TOTAL_QTY, position);
			mergeField(OrderColumn.QUANTITY, position);
			mergeField(OrderColumn.FILLED_QTY, position);
			mergeField(OrderColumn.OUTRIGHT_QTY, position);

			mergeField(OrderColumn.MID_MARKET_MARK, position);
			mergeField(OrderColumn.CARE_ID, position);
			mergeField(OrderColumn.ORDER_SOURCE, position);

			// the strike is only settable if this is the first position added!
			if (children.isEmpty()) {
				strike = position.getStrike();
			}
			// if the strike of the position differs from the strike of the
			// aggregation row, then the row strike is reset
			if (Double.isNaN(strike)) {
				// in case current is NaN, set the new one
				strike = position.getStrike();
			} else if (strike != position.getStrike()) {
				strike = Double.NaN;
			}

			mergeField(OrderColumn.STRIKE, position);

			// the order date is handled differently as it is different for
			// every order but we display only the newest
			if (children.isEmpty()) {
				orderDate = position.getOrderDate();
			} else {
				final Timestamp2 po = position.getOrderDate();
				if (orderDate == null) {
					orderDate = po;
				} else if (orderDate != null && po != null) {
					if (po.getTime() > orderDate.getTime()) {
						orderDate = po; // remember the most recent order date
						setText(OrderColumn.ORDER_DATE, position.getText(OrderColumn.ORDER_DATE));
					}
				}
			}
			// the same for the fill date
			mergeField(OrderColumn.ORDER_DATE, position);
			goodTillDate = position.getGoodTillDate();

			// The newest fill wins: the first position with a timestamp sets both fill dates and
			// their texts, and a later one replaces them only when its timestamp is strictly
			// later. The first-fill date always comes from the same position as the last-fill
			// date.
			if (firstFillDate == null && lastFillDate == null) {
				firstFillDate = position.getFirstFillDate();
				lastFillDate = position.getTimeStamp();
				setText(OrderColumn.FILL_DATE, position.getText(OrderColumn.FILL_DATE));
				setText(OrderColumn.TIME, position.getText(OrderColumn.TIME));
			} else {
				final Timestamp2 cmp = position.getTimeStamp();
				if (lastFillDate == null) {
					firstFillDate = position.getFirstFillDate();
					lastFillDate = position.getTimeStamp();
					setText(OrderColumn.FILL_DATE, position.getText(OrderColumn.FILL_DATE));
					setText(OrderColumn.TIME, position.getText(OrderColumn.TIME));
				} else if (cmp != null && cmp.getTime() > lastFillDate.getTime()) {
					firstFillDate = position.getFirstFillDate();
					lastFillDate = position.getTimeStamp();
					setText(OrderColumn.FILL_DATE, position.getText(OrderColumn.FILL_DATE));
					setText(OrderColumn.TIME, position.getText(OrderColumn.TIME));
				}
			}

			// Detailed contracts are mapped to their underlying before comparison, so positions on
			// the same underlying can share one contract.
			Contract aggrContract = position.getContract();            
			if (aggrContract != null) {
				if (aggrContract instanceof ContractDetails) {
					aggrContract = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getUnderlying((ContractDetails) aggrContract);
				}
			}

			// The first position sets the contract. Each later one keeps it only if
			// resolveContract finds a match; once it is null, resolveContract keeps returning null
			// for the rest of the positions.
			if (firstPosition) {
				contract = aggrContract;
			} else {
				contract = resolveContract(contract, aggrContract, ticksMode && !(aggrContract instanceof Strategy) && !(aggrContract instanceof ContractDetails));
			}

			// When grouping by contract in offset mode, plain contracts are shown through
			// applyMode; a null result keeps the contract unchanged.
			if (column == OrderColumn.CONTRACT && ticksMode && contract != null && !(contract instanceof Strategy) && !(contract instanceof ContractDetails)) {
				Contract tmp = ContractFactory.getInstance().applyMode(contract, (byte) 0);
				if (tmp != null) {
					contract = tmp;
				}
			}
			// The row label is the contract's name. Without a contract it is the leaf's contract
			// text when grouping by contract, the strategy label when grouping by order number
			// with a non-empty merged order number, and the summary label otherwise.
			// isContractResolved reads this text back later.
			String contractName = "";
			if (contract != null) {
				contractName = ContractConverter.toGui(contract).getName();
			} else if (column == OrderColumn.CONTRACT) {
				contractName = position.getText(OrderColumn.CONTRACT);
			} else {				
				String orderNumber =  getText(OrderColumn.ORDER_NR);
				if (column == OrderColumn.ORDER_NR && orderNumber != null && !orderNumber.isEmpty()) {
					contractName = strategyLabel;
				} else {
					contractName = summaryLabel;
				}
			}
			setText(OrderColumn.CONTRACT, contractName);
			String settlement = "";
			// Settlement is only shown when grouping by contract with a resolved contract, and it
			// comes from the last position added; otherwise the cell shows "-" and the value is
			// NaN.
			if (column == OrderColumn.CONTRACT && contract != null) {
				settlement = position.getText(OrderColumn.SETTLEMENT);
				this.settlement = position.getSettlementValue();
			} else {
				settlement = "-";
				this.settlement = Double.NaN;
			}
			setText(OrderColumn.SETTLEMENT, settlement);

			// e.g. buy 5 then sell 3 gives netQuantity 2, absoluteQuantity 2 and filledQuantity 8.
			if (position.getSide() == Side.BUY) {
				netQuantity += position.getAbsoluteQuantity();
			} else {
				netQuantity -= position.getAbsoluteQuantity();
			}
			absoluteQuantity = Math.abs(netQuantity);
			if (isContractResolved()) {							
				// The quantity text is written only with a resolved contract, since formatting
				// needs that contract.
				setText(OrderColumn.QUANTITY, OrderEntryUtilities.formatQty(position.getContract(), Math.abs(netQuantity)));
			}
			filledQuantity += position.getAbsoluteQuantity();
			if (isContractResolved()) {
				setText(OrderColumn.FILLED_QTY, OrderEntryUtilities.formatQty(position.getContract(), filledQuantity));
			}

			// Outright and spread quantities are netted by side like netQuantity; the spread text
			// is always written, the outright text only with a resolved contract.
			if (position.getSide() == Side.BUY) {
				outrightQuantity += position.getOutrightQuantity();
				spreadQuantity += position.getSpreadQuantity();
			} else {
				outrightQuantity -= position.getOutrightQuantity();
				spreadQuantity -= position.getSpreadQuantity();
			}

			if (isContractResolved()) {
				setText(OrderColumn.OUTRIGHT_QTY, formatQuantity(outrightQuantity));
			}
			setText(OrderColumn.SPREAD_QTY, formatQuantity(spreadQuantity));

			// With the editor option on and grouping by order number, a non-strategy row built
			// from a filled order shows "filled/total", e.g. "8/10", where total is the order's
			// last quantity times its quantity multiplier. This replaces the quantity text written
			// above.
			if (editor.getBoolean("Show Filled/Total Quantity") && column == OrderColumn.ORDER_NR) {
				OrderEntry order = position.getOrder();
				if (!contractName.equals(strategyLabel)) {
					if (order instanceof FilledOrder) {
						FilledOrder filledOrder = (FilledOrder) order; 
						String formatedFilledQuantity = OrderEntryUtilities.formatQty(filledOrder.getPrice(), filledQuantity);
						String formatedTotalQuantity = OrderEntryUtilities.formatQty(filledOrder.getPrice(), (filledOrder.getLastQuantity()* filledOrder.getQuantityMultiplier()));
						setText(OrderColumn.QUANTITY, formatedFilledQuantity + '/' + formatedTotalQuantity);
					}	
				}
			}

			String description = contractName;
			if(contract != null){
				description = ContractFactory.describe(ContractConverter.toGui(contract));
			}
			setText(OrderColumn.CONTRACT_DESCRIPTION, description);

			// Only detailed contracts in contract grouping get a chain name and the position's
			// contract tooltip; if reading the type code fails, the tooltip is cleared instead.
			if (column == OrderColumn.CONTRACT && contract != null && contract instanceof ContractDetails) {
				OptionRoot chain = ((ContractDetails) contract).getSettlement();

				// assign the chain's name to the Chain field
				if (chain != null) {
					setText(OrderColumn.CHAIN, chain.getName());
				}
				try {
					if (ContractFactory.getInstance().getTypeCode(contract) != 0) {
						setTooltipBuilder(position.getTooltipBuilder(OrderColumn.CONTRACT), OrderColumn.CONTRACT);
					}
				} catch (Throwable t) {
					setTooltipBuilder((TooltipSource) null, OrderColumn.CONTRACT);
				}
			}

			// The side text follows the sign of the net quantity, with plain "Net" for zero.
			String netSide = "";
			if (netQuantity > 0) {
				netSide = Messages.getMessage("OrderEntry", "Net Long");
			} else if (netQuantity < 0) {
				netSide = Messages.getMessage("OrderEntry", "Net Short");
			} else {
				netSide = Messages.getMessage("OrderEntry", "Net");
			}
			setText(OrderColumn.SIDE, netSide);
			side = (netQuantity < 0) ? Side.SELL : Side.BUY;

			// The first position records its side; any later position of another side clears it,
			// and after that it cannot come back.
			if (!firstPosition) {
				if (position.getSide() != lastSide) {
					lastSide = null;
				}
			} else {
				lastSide = position.getSide();
			}

			// calculate deviations
			accumulateDeviations(position);
			updateDeviationValues(position.getInstruments());

		} catch (final Throwable e) {
			final Object value = position.getValue();
			if (value != null && value instanceof OrderEntry) {
				final OrderEntry order = (OrderEntry) value;
				ErrorReporter.report(e, getClass(), "exception while computing PositionGroup fields for position=" + order.toString());
			} else {
				ErrorReporter.report(e, getClass(), "exception while computing PositionGroup fields");
			}
		}

		// compute the prices
		accumulatePrice(position);

		firstPosition = false;

	}

	/**
	 * True only when the CONTRACT text exists and contains neither placeholder label, i.e. all
	 * leaves resolved to one contract.
	 */
	private boolean isContractResolved() {
		String contractText = getText(OrderColumn.CONTRACT);
		if (contractText != null) {
			if (contractText.contains(summaryLabel)) {
				return false;
			} else if (contractText.contains(strategyLabel)) {
				return false;
			}
			return true;
		} else {
			return false;
		}
		
	}

	/**
	 * Updates the estimated price from the leaf positions of this group.
	 */
	private void updateEstimations() {
		// Re-gathers the leaves and redoes only the estimated price column, leaving every other
		// total as it is.
		try {
			// add each of the children to the aggr position
			final int leafCount = TreeNode2.countLeaves(this);
			final ObjectList positions = new ObjectList(leafCount);
			TreeNode2.addLeavesTo(this, positions);
			updateEstimatedPrice(positions.getView());

			positions.release();

		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass(), "OPM - positions group - calculate estimations");
		}
	}
	
	/**
	 * Re-gathers the leaves and redoes only the MM price column and the stored mmPrice.
	 */
	private void updateMmPrices(){
		try {
			// add each of the children to the aggr position
			final int leafCount = TreeNode2.countLeaves(this);
			final ObjectList positions = new ObjectList(leafCount);
			TreeNode2.addLeavesTo(this, positions);
			updateMmPrice(positions.getView());
			positions.release();

		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass(), "OPM - positions group - calculate MM price");
		}
	}

	/**
	 * Re-gathers the leaves and redoes only the total quantity; applyToItem calls it only when the
	 * contract is resolved.
	 */
	private void updateTotalQty() {
		try {
			// add each of the children to the aggr position
			final int leafCount = TreeNode2.countLeaves(this);
			final ObjectList positions = new ObjectList(leafCount);
			TreeNode2.addLeavesTo(this, positions);
			updateTotalQuantity(positions.getView());
			positions.release();

		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass(), "OPM - positions group - calculate total qty");
		}
	}

	/**
	 * Updates the deviations this group aggregates under each deviation column for this net position.
	 */
	private void updateDeviations() {
		// Clears the deviation sums and re-adds every leaf's deviations, then redraws the whole
		// range of deviation columns the editor is set to show, not just the instruments of one
		// position.
		try {
			// reset curr state
			deviationValues = new double[0];
			deltaValues = new double[0];
			priceValues = new double[0];
			tickValues = new int[0];
			deviationTotal = 0d;

			final int leafCount = TreeNode2.countLeaves(this);
			final ObjectList positions = new ObjectList(leafCount);
			TreeNode2.addLeavesTo(this, positions);

			for (int i = 0; i < positions.size(); i++) {
				final PositionItem pos = (PositionItem) positions.get(i);
				accumulateDeviations(pos);
			}
			updateDeviationValues(TickOffset.valuesForRange(getEditor().getDeviationsCount()));
			positions.release();

		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass(), "OPM - positions group - calculate deviations");
		}
	}

	/**
	 * Accumulates the deviations on individual instruments for the item at the desired deviation columns.
	 * 
	 * @param position the position whose deviations are added
	 */
	private void accumulateDeviations(final PositionItem position) {
		// Deviation and delta values are summed across positions, while tick and price values are
		// overwritten, so the last position wins. An array is reallocated, and its earlier sums
		// dropped, whenever its length differs from this position's tick count. Slots come from
		// indexOf. Without a contract, ticks are 0 and prices are NaN.
		if (position == null) {
			return;
		}
		try {
			// get the default deviation instance

			deviationTotal += position.getDefaultValue();

			// the tick offsets the position has deviations for
			final TickOffset[] ticks = position.getInstruments();

			if (ticks != null) {
				if (deviationValues.length != ticks.length) {
					deviationValues = new double[ticks.length];
				}
				if (deltaValues.length != ticks.length) {
					deltaValues = new double[ticks.length];
				}
				if (tickValues.length != ticks.length) {
					tickValues = new int[ticks.length];
				}
				if (priceValues.length != ticks.length) {
					priceValues = new double[ticks.length];
				}

				for (int i = 0; i < ticks.length; i++) {
					final TickOffset tick = ticks[i];
					final int idx = indexOf(tick);
					deviationValues[idx] += position.getConvertedDeviation(tick);
					deltaValues[idx] += position.getSpreadFor(tick);

					if (contract != null) {
						tickValues[idx] = position.getPrecisionFor(tick);
						priceValues[idx] = position.getAmountFor(tick);
					} else {
						tickValues[idx] = 0;
						priceValues[idx] = Double.NaN;
					}
				}
			}
		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass(), "OPM - positions group - calculate deviations");
		}
	}

	/**
	 * Updates the representation of deviations regarding the given instruments.
	 * 
	 * @param instruments the instruments to show
	 */
	private void updateDeviationValues(final TickOffset[] instruments) {

		// Renders one cell per instrument that has a deviation column, according to the editor's
		// display mode: money for P/L, an integer for ticks, a contract price for price, and four
		// decimals for delta. An index outside its array, a missing contract for ticks or price,
		// or a NaN delta leaves "-". A null or unknown currency falls back to USD.
		try {
			if (instruments == null || instruments.length == 0) {
				return;
			}

			// get the money currency for P/L
			CurrencyCode code = CurrencyCode.USD;
			if (currency != null) {
				code = CurrencyCode.findByCode(currency);
			}
			if (code == null) {
				code = CurrencyCode.USD;
			}
			// One money unit in the chosen currency, used only to format the P/L values.
			final Money cMoney = new Money(code, 1);

			final DisplayMode2 displayMode = getEditor().getDisplayMode();

			// local vars to read faster
			DecimalFormat df3 = null;
			// The fields are copied to locals once, so every cell in this pass reads the same
			// arrays and contract.
			final Contract locked = contract;
			final double[] locOldVals = deviationValues;
			final double[] locOldDeltas = deltaValues;
			final double[] locOldParams = priceValues;
			final int[] locTickVals = tickValues;
			for (int i = 0; i < instruments.length; i++) {

				final TickOffset instr = instruments[i];
				final OrderColumn column = OrderColumn.fromDeviation(instr);

				// ensure exitance of the column for this instrument
				if (column != null) {
					final int idx = indexOf(instr);

					// format the values according to the display mode
					String val = "-";
					if (displayMode == DisplayMode2.PROFIT_LOSS) {
						if (locOldVals != null) {
							if (idx >= 0 && idx < locOldVals.length) {
								val = cMoney.format(locOldVals[idx]);
							}
						}
					} else if (displayMode == DisplayMode2.TICKS) {
						if (locked != null && locTickVals != null) {
							if (idx >= 0 && idx < locTickVals.length) {
								val = locTickVals[idx] + "";
							}
						}
					} else if (displayMode == DisplayMode2.PRICE) {
						if (locked != null && locOldParams != null) {
							if (idx >= 0 && idx < locOldParams.length) {
								val = PriceConverter.formatPrice(locked, locOldParams[idx]);
							}
						}
					} else if (displayMode == DisplayMode2.DELTA) {
						if (locOldDeltas != null) {
							if (idx >= 0 && idx < locOldDeltas.length) {
								if (!Double.isNaN(locOldDeltas[idx])) {
									// The formatter is created only when a delta actually needs
									// formatting, and at most once per call.
									if (df3 == null) {
										df3 = new DecimalFormat("0.0000");
									}
									val = df3.format(locOldDeltas[idx]);
								}
							}
						}
					}
					setText(column, val);
				}

			} // else the column was not added for the item

		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass(), "OPM - positions group - udpate deviations representation");
		}
	}

	/**
	 * Accumulates the prices, profit/loss and values of the given position into the totals of this group and updates the
	 * corresponding columns.
	 * 
	 * @param position the position to grab the price from
	 */
	private void accumulatePrice(final PositionItem position) {
		// Adds one position into the price totals and rewrites the price, P/L, value and last-tick
		// cells. Both addPosition and recalculate call it once per leaf, after the counters have
		// been cleared.
		positionCount++;

		// The editor setting is expected to hold an Integer; it sets the decimals of the bracketed
		// average and of the tooltip.
		final int pricePrecision = ((Integer) editor.getSettings().getProperty("Average price precision").getValue()).intValue();

		// initialize the indeterminate flags
		if (firstPriceOnly) {
			if (positionCount == 1) {
				firstPriceOnly = true;
			}
			// if the prices are not equal, it is not guaranteed that
			// they are all the same!
			else if (positionCount > 1) {
				if (position.getAveragePrice() != getAveragePrice()) {
					firstPriceOnly = false;
				}
			} else {
				firstPriceOnly = true;
			}
		}

		// note that it is possible to get a position that
		// has two or more orders, of which at least one is open
		// and the rest are closed. In this case, the avg open price
		// must use the open order(s) only

		if (!position.canNet()) {
			// the position cannot be netted, so ALL of it is open
			openCount += position.getAbsoluteQuantity();
			openCost += position.getAbsoluteQuantity() * position.getAveragePrice();

		} else {
			// the netted quantity is still open
			final int net = position.getNetQuantity();
			if (net > 0) {
				openCount += net;
				openCost += (net * position.getAveragePrice());
			}

			// get the number of closed positions
			final int closed = position.getAbsoluteQuantity() - net;
			if (position.getSide() == Side.BUY) {
				closedBuyCount += closed;
				closedBuyCost += (closed * position.getAveragePrice());
			} else {
				closedSellCount += closed;
				closedSellCost += (closed * position.getAveragePrice());
			}
		}

		totalCount += position.getAbsoluteQuantity();
		totalCost += position.getAbsoluteQuantity() * position.getAveragePrice();

		// A zero count gives NaN (0/0) for that average; only averagePrice is later forced to 0
		// for display, while the other averages are formatted as they are.
		averageOpenPrice = openCost / openCount;
		averageBuyPrice = closedBuyCost / closedBuyCount;
		averageSellPrice = closedSellCost / closedSellCount;
		averagePrice = totalCost / totalCount;

		// all positions so far share the same price, so show it as it is
		if (firstPriceOnly) {
			averagePrice = position.getAveragePrice();

			final String averagePriceStr = position.getText(OrderColumn.PRICE);
			setText(OrderColumn.PRICE, averagePriceStr);
			averagePriceTooltip = null;

		} else if (contract != null) {
			boolean ok = true; // OK to tooltip

			// with mixed sides, use the average price of the open positions
			if (lastSide == null) {
				if (openCount <= 0) {
					averagePrice = Double.NaN;
					setText(OrderColumn.PRICE, "-");
					averagePriceTooltip = null;
					ok = false;
				} else {
					averagePrice = averageOpenPrice;
				}
			}

			if (ok) {
				if (Double.isNaN(averagePrice) || Double.isInfinite(averagePrice)) {
					averagePrice = 0;
				}
				// tooltip... go...
				final String averagePriceStr = DoubleStrings.formatDecimal(averagePrice, pricePrecision);
				final String averageSellPriceStr = DoubleStrings.formatDecimal(averageSellPrice, pricePrecision);
				final String averageBuyPriceStr = DoubleStrings.formatDecimal(averageBuyPrice, pricePrecision);
				final String averageOpenPriceStr = DoubleStrings.formatDecimal(averageOpenPrice, pricePrecision);
				setText(OrderColumn.PRICE, "[" + averagePriceStr + "]");
				// The HTML tooltip has a row only for each category whose count is positive.
				final StringBuffer sb = new StringBuffer();
				sb.append("<html><table border = 0>");
				if (closedBuyCount > 0) {
					sb.append("<tr><td><b>Average Closed Buys:</b></td><td>");
					sb.append(averageBuyPriceStr);
					sb.append("</td></tr>");
				}

				if (closedSellCount > 0) {
					sb.append("<tr><td><b>Average Closed Sells:</b></td><td>");
					sb.append(averageSellPriceStr);
					sb.append("</td></tr>");
				}

				if (openCount > 0) {
					sb.append("<tr><td><b>Average Open Positions:</b></td><td>");
					sb.append(averageOpenPriceStr);
					sb.append("</td></tr>");
				}
				sb.append("</table></html>");
				averagePriceTooltip = sb.toString();
			}
		} else {
			// avg. computed but not used 
			setText(OrderColumn.PRICE, "-");
			averagePrice = Double.NaN;
			averagePriceTooltip = null;
		}

		final AggregatedPosition value = position.getValuation();
		if (value != null) {
			settlementValue += value.getQuantity();
		}
		// NaN values are skipped, so a position missing one figure leaves the other sums intact.
		if (!Double.isNaN(position.getFuturesProfitLoss())) {
			futuresProfitLoss += position.getFuturesProfitLoss();
		}
		if (!Double.isNaN(position.getOptionsProfitLoss())) {
			optionsProfitLoss += position.getOptionsProfitLoss();
		}
		if (!Double.isNaN(position.getStocksProfitLoss())) {
			stocksProfitLoss += position.getStocksProfitLoss();
		}

		if (!Double.isNaN(position.getTheoreticalPrice())) {
			// The commission total is built from each position's getTheoreticalPrice.
			commissionTotal += position.getTheoreticalPrice();
		}
		if (!Double.isNaN(position.getTodayProfitLoss())) {
			todayProfitLoss += position.getTodayProfitLoss();
		}
		if (!Double.isNaN(position.getOptionValue())) {
			optionValueTotal += position.getOptionValue();
			hasOptionValue = true;
		}
		if (!Double.isNaN(position.getStockValue())) {
			stockValueTotal += position.getStockValue();
			hasStockValue = true;
		}

		// get the money currency for P/L
		CurrencyCode code = CurrencyCode.USD;
		if (currency != null) {
			code = CurrencyCode.findByCode(currency);
		}
		if (code == null) {
			code = CurrencyCode.USD;
		}

		String futuresVal = null;
		String optionsVal = null;
		String futureOptionVal = null;
		String stocksVal = null;
		String stockValueVal = null;
		
		final Money cMoney = new Money(code, 1);
		final String todayVal = cMoney.format(todayProfitLoss);
		final String optionsValue = cMoney.format(optionValueTotal);
		final String stocksValue = cMoney.format(stockValueTotal);

		String currPrice;
		// The last-tick text and values are overwritten by each position, so the last position
		// added wins; they are only kept when grouping by contract or when a contract is resolved.
		if (column == OrderColumn.CONTRACT || contract != null) {

			currPrice = position.getText(OrderColumn.LAST_TICK);
			lastTickPrice = position.getMidPrice();
			lastTick = position.getLastTickValue();
		} else {
			currPrice = "-";
			lastTickPrice = Double.NaN;
			lastTick = Double.NaN;
		}			
			
		// A zero or NaN total leaves the P/L cell null (blank) rather than showing 0.
		if (!Double.isNaN(futuresProfitLoss) && Double.compare(futuresProfitLoss, 0d) != 0) {
			futuresVal = cMoney.format(futuresProfitLoss);
		}
		
		if (!Double.isNaN(optionsProfitLoss) && Double.compare(optionsProfitLoss, 0d) != 0) {			
			optionsVal = cMoney.format(optionsProfitLoss);
		}	
		
		if (!Double.isNaN(stocksProfitLoss) && Double.compare(stocksProfitLoss, 0d) != 0) {			
			stocksVal = cMoney.format(stocksProfitLoss);
		}		
		
		// set the new P&L values. If any
		if (hasFuturesPosition()) {
			futureOptionVal = hasOptionValue ? optionsValue : "-";
		}
		if (hasStocksPosition()) {
			stockValueVal = hasStockValue ? stocksValue : "-";
		}

		setText(OrderColumn.FUTURES_PROFIT_LOSS, futuresVal);
		setText(OrderColumn.OPTIONS_PROFIT_LOSS, optionsVal);
		setText(OrderColumn.OPTION_VALUE, futureOptionVal);
		setText(OrderColumn.STOCKS_PROFIT_LOSS, stocksVal);
		setText(OrderColumn.STOCKS_VALUE, stockValueVal);

		setText(OrderColumn.TODAY_PROFIT_LOSS, todayVal);
		setText(OrderColumn.LAST_TICK, currPrice);
	}

	/**
	 * Recalculate the global, open, closed buys/sells counts and costs and their average prices along with the total P/L, commission and option/stock values if any.
	 */
	private void recalculate() {
		// we must also update all the counters
		averagePrice = Double.NaN;
		totalCount = 0;
		positionCount = 0;
		totalCost = 0;

		averageOpenPrice = Double.NaN;
		openCount = 0;
		openCost = 0;

		averageSellPrice = Double.NaN;
		closedSellCount = 0;
		closedSellCost = 0;

		averageBuyPrice = Double.NaN;
		closedBuyCount = 0;
		closedBuyCost = 0;

		firstPriceOnly = true;
		hasOptionValue = false;
		hasStockValue = false;
		lastTickValue = 0;
		settlementValue = 0;
		futuresProfitLoss = 0;
		optionsProfitLoss = 0;
		stocksProfitLoss = 0;
		todayProfitLoss = 0;
		commissionTotal = 0;
		optionValueTotal = 0;
		stockValueTotal = 0;
		lastTickPrice = Double.NaN;
		lastTick = Double.NaN;
		// also reset these

		setText(OrderColumn.STATUS, (Object) null);
		setText(OrderColumn.REPORT_FILL, (Object) null);

		final int leafCount = TreeNode2.countLeaves(this);
		final ObjectList positions = new ObjectList(leafCount);
		TreeNode2.addLeavesTo(this, positions);

		if (positions.size() > 0) {
			for (int i = 0; i < positions.size(); i++) {
				final Object tv_ = positions.get(i);
				if (tv_ instanceof PositionItem) {
					final PositionItem tv = (PositionItem) tv_;
					accumulatePrice(tv);
					mergeField(OrderColumn.STATUS, tv);
					mergeField(OrderColumn.REPORT_FILL, tv);
				}
			}
		}

		positions.release();

	}

	@Override
	public String toString() {
		return displayName;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Two groups are equal when they group by the same column and have the same display name.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o instanceof PositionGroup) {
			PositionGroup g = (PositionGroup) o;
			return (column == g.column) && displayName.equals(g.displayName);
		}

		return false;
	}

	@Override
	public Object getKey() {
		// The key joins the grouping column and the display name; getCommonGroup compares
		// children's groups by it.
		return column + displayName;
	}

	/**
	 * An empty old value takes the new one, as text or null. Values that differ collapse to the
	 * summary label. Once a cell shows that label, any real new value also differs from it, so the
	 * cell keeps the label; e.g. "A","A" gives "A", and a following "B" gives the summary label.
	 */
	private String mergeValues(final Object oldValue, final Object newValue) {
		// as long as the old value is empty, just set the new one
		if (oldValue == null || oldValue.equals("")) {
			return newValue == null ? null : newValue.toString();
		} else if (!oldValue.equals(newValue)) {
			return Messages.getMessage("OrderEntry", "[Summary]");
		} else {
			return oldValue.toString();
		}
	}

	/**
	 * Unlike mergeValues, null counts as empty text and an empty old value is not skipped, so an
	 * empty value followed by "X" already gives the summary label.
	 */
	private String mergeStrings(final Object oldValue, final Object newValue) {
		String localOldValue = "";
		String localNewValue = "";
		if (oldValue != null) {
			localOldValue = oldValue.toString();
		}
		if (newValue != null) {
			localNewValue = newValue.toString();
		}

		if (!localOldValue.equals(localNewValue)) {
			return Messages.getMessage("OrderEntry", "[Summary]");
		} else {
			return localOldValue.toString();
		}
	}

	/**
	 * Updates the new aggregated value for a field with the next new given position.
	 * 
	 * @param column a column describing a field for the position
	 * @param position the next aggregated position
	 */
	private void mergeField(final OrderColumn column, final PositionItem position) {

		String val;

		if (OrderColumn.CHAIN == column) {
			val = mergeStrings(getText(column), position.getText(column));
		} else {
			val = mergeValues(getText(column), position.getText(column));
		}
		setText(column, val);
	}

	/**
	 * Null on either side gives null. In offset mode, equivalent contracts resolve to c passed
	 * through applyMode, falling back to exact equality; outside it, only equal contracts match.
	 * Anything else gives null, which marks the group's contract as mixed.
	 */
	Contract resolveContract(final Contract c, final Contract con, final boolean offsetMode) {
		if (c == null || con == null) {
			return null;
		}
		if (offsetMode) {
			final ContractFactory cf = ContractFactory.getInstance();
			if (cf.isEquivalentTo(c, con)) {
				final Contract i = cf.applyMode(c, (byte) 0);
				if (i != null) {
					return i;
				}
			}
			if (c.equals(con)) {
				return c;
			}
			return null;
		} else if (c.equals(con)) {
			return c;
		} else {
			return null;
		}
	}

	// ~ Methods of item implemented

	@Override
	public double getLastTickValue() {
		return lastTick;
	}

	@Override
	public double getSettlementValue() {
		return settlement;
	}

	@Override
	public double getAveragePrice() {
		return averagePrice;
	}

	@Override
	public void onPositionAdded(final TreeNode2 node) {
		// Adds a single new leaf incrementally; the totals that need the whole leaf list (total
		// quantity, estimated and MM price) are not recomputed here. The node must be a
		// PositionItem.
		addPosition((PositionItem) node);
	}

	@Override
	public void onPositionChanged(final TreeNode2 node) {
		// Any change to a leaf triggers a full rebuild of the row.
		updateFields();
	}

	@Override
	public Timestamp2 getOrderDate() {
		return orderDate;
	}

	@Override
	public Timestamp2 getFirstFillDate() {
		return firstFillDate;
	}

	@Override
	public double getFuturesProfitLoss() {
		return futuresProfitLoss;
	}
	
	@Override
	public double getOptionsProfitLoss() {
		return optionsProfitLoss;
	}

	@Override
	public double getStocksProfitLoss() {
		return stocksProfitLoss;
	}

	@Override
	public double getTodayProfitLoss() {
		return todayProfitLoss;
	}

	@Override
	public double getOptionValue() {
		return optionValueTotal;
	}

	@Override
	public double getStockValue() {
		return stockValueTotal;
	}

	@Override
	public int getAbsoluteQuantity() {
		return absoluteQuantity;
	}

	@Override
	public int getOutrightQuantity() {
		return outrightQuantity;
	}

	@Override
	public int getSpreadQuantity() {
		return spreadQuantity;
	}

	@Override
	public int getTotalQuantity() {
		return totalQuantity;
	}

	@Override
	public double getDefaultValue() {
		return deviationTotal;
	}

	@Override
	public double getSpreadFor(final TickOffset instr) {

		// Returns the summed delta for the offset's slot, or 0 when the slot lies beyond the
		// array.
		final int idx = indexOf(instr);
		if (deltaValues != null && idx < deltaValues.length) {
			return deltaValues[idx];
		}
		return 0d;
	}

	@Override
	public double getStrike() {
		return strike;
	}

	@Override
	public Timestamp2 getLastFillDate() {
		return lastFillDate;
	}

	@Override
	public double getPriceFor(final TickOffset instr) {
		// The slot comes from indexOf, the same mapping accumulateDeviations uses when it fills
		// deviationValues.
		final int idx = indexOf(instr);
		// the accumulated deviation in P/L
		if (deviationValues != null && idx < deviationValues.length) {
			return deviationValues[idx];

		}
		return 0d;
	}

	/**
	 * Interleaves offsets into array slots: 0 goes to 0, +1 to 2, -1 to 1, +2 to 4, -2 to 3, and
	 * so on.
	 */
	private int indexOf(final TickOffset i){
		int rv = Math.abs(i.getValue()) * 2;
		if ( i.getValue() < 0) {
			rv--;
		}
		return rv;
	}
}
