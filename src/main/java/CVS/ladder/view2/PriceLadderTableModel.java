/*
 * Supplies cell values for a price ladder table from a PriceLadderTableData built per contract,
 * inverting rows so the last ladder index shows in display row 0. setContract swaps that data
 * object under lock and sets pendingRefresh; a repeating ModelUpdateTimer polls that flag and
 * pendingDataChanged, starting a ContractUpdateTask or a column rebuild. MarketListener and
 * PositionListener route outside events into repaints and listener notifications. Many readers
 * copy ladderModel into a local so one call uses a single instance even if setContract replaces
 * the field. dispose cancels the timer, detaches listeners and runs once.
 */
package CVS.ladder.view2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.FeatureGate;
import CVS.book.proxy.BookEventListener;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.ladder.view.LadderColumnModel;
import CVS.ladder.view.MarketDataTable;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.ladder.view.OrderBookCache;
import CVS.ladder.view.OrderNode;
import CVS.ladder.view.SettingsListener;
import CVS.ladder.view.ViewListener;
import CVS.order.Side;
import CVS.order.entry3.ContractUtil;
import CVS.orderentry.OrderEntryProxy;
import CVS.orderentry2.NetPosition;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Table model for the price ladder.
 */
class PriceLadderTableModel extends BaseTableModel implements SettingsListener, AncestorListener
{
	// state
	boolean disposed;
	private LadderPreferences settings;
	/**
	 * Null until the first setContract and replaced by each later call, so every reader has to
	 * handle null.
	 */
	private PriceLadderTableData ladderModel;
	private ObjectList columnKeys;
	private int selectedIndex;
	/**
	 * How many rows from the visible edge count as near it in isNearEdge; 0 turns the check off.
	 * Loaded from the "Market Offset To Edge" preference.
	 */
	private int marketOffsetToEdge;
	private OrderEntryProxy contractSource;
	private NetPosition position;
	Contract contract;
	/**
	 * Shared repaint request point: listeners, tasks and triggerRepaint call scheduleRefresh on it
	 * instead of repainting directly.
	 */
	MarketDataTable repaintThrottle;
	private OrderBookCache orderCache;
	private Color gainColor;
	private Color lossColor;
	private Color breakevenColor;
	private LadderColumnModel columnModel;
	PriceLadderTable ladderView;
	/**
	 * Guards the data swap in setContract against setSide, so a new data object is built with the
	 * side in force at that moment.
	 */
	private Object lock;
	/**
	 * True while the table sits in a shown component tree; onDataChanged saves view settings only
	 * while it is set.
	 */
	public boolean ancestorVisible = false;
	private ObjectList dataListeners;
	private ObjectList insideMarketListeners;
	/**
	 * Raised by setContract and markRepaintPending, cleared by ModelUpdateTimer when it starts a
	 * ContractUpdateTask; volatile so a write made on one thread is seen by the timer's next
	 * check.
	 */
	volatile boolean pendingRefresh;
	/**
	 * Raised when a preference that changes the column set is loaded; the timer clears it and
	 * calls onDataChanged.
	 */
	volatile boolean pendingDataChanged;
	/**
	 * While true, size and cumulative cells return null so those columns paint empty; toggled by
	 * freezeTable and unfreezeTable.
	 */
	private boolean tableFrozen;
	private ValueSet orderUpdater;
	private LastValueCache tradeUpdater;

	// tasks
	private ModelUpdateTimer modelUpdateTimer;
	/**
	 * Created on first use in refreshPosition and reused for each later position.
	 */
	private PositionListener positionListener;
	private OrderSourceListener contractListener;
	private MarketListener marketListener;

	/**
	 * Constructs the model for the given ladder view, using the given column model and the given
	 * order entry source.
	 */
	public PriceLadderTableModel(PriceLadderTable ladderView, LadderPreferences settings,
	LadderColumnModel columnModel, OrderEntryProxy contractSource)
	{
		this.ladderView = ladderView;
		this.columnModel = columnModel;
		contractListener = new OrderSourceListener(this);
		columnKeys = new ObjectList();
		lock = new Object();

		dataListeners = new ObjectList(1);
		insideMarketListeners = new ObjectList(1);

		gainColor = Color.GREEN;
		lossColor = Color.RED;
		breakevenColor = Color.WHITE;
		orderCache = new OrderBookCache();
		Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, settings.getFontSize(),
		FontStyle.STYLE_PLAIN);
		orderCache.setFont(font);

		repaintThrottle = new MarketDataTable(this, 50L);
		orderUpdater = new ValueSet();
		tradeUpdater = new LastValueCache();

		this.contractSource = contractSource;
		contractSource.addListener(contractListener);
		position = null;

		disposed = false;

		selectedIndex = -1;

		this.settings = settings;
		settings.addListener(this);

		// No data until setContract: row count reads 0 and the index getters return -1 until then.
		ladderModel = null;
		marketListener = new MarketListener(this);

		pendingDataChanged = false;
		modelUpdateTimer = new ModelUpdateTimer(this);
		// Polling starts here, before any contract is set; dispose cancels it with cancelSafely.
		TimerRegistry.getOrCreateInstance().getGroup("PL Model Updates").attachRepeating(modelUpdateTimer, 100L, 100L);

		// Needs settings assigned above; fills the column model so getColumnCount is valid from
		// the start.
		rebuildColumns();
	}

	public void dispose()
	{
		// A second call returns here, so nothing is released twice.
		if (disposed)
			return;
		disposed = true;
		// The timer is stopped before the state it reads is released, so it starts no new refresh
		// or rebuild on torn-down parts.
		modelUpdateTimer.cancelSafely();
		contractSource.removeListener(contractListener);
		orderUpdater.release();
		tradeUpdater.release();
		repaintThrottle.release();
		orderCache.release();
		if (position != null && positionListener != null)
			position.removeListener(positionListener);

		dataListeners.release();
		insideMarketListeners.release();

		// The market listener is detached before the data object is released, and the reference is
		// then dropped.
		if (ladderModel != null)
		{
			ladderModel.removeListener(marketListener);
			marketListener = null;
		}
		if (ladderModel != null)
		{
			ladderModel.release();
			ladderModel = null;
		}
		settings.removeListener(this);
		// Methods that read settings, such as rebuildColumns, getOrderMarker and
		// updateContractView, must not run after this point.
		settings = null;

		ladderView = null;
	}

	/** (re)loads position reference */
	private void refreshPosition(Contract contract)
	{
		// Positions are tracked only for pro accounts; without one, position stays null and
		// profit/loss reads NaN.
		if (!FeatureGate.hasProAccount())
			return;
		// A null contract keeps the current position and its listener as they are.
		if (contract != null)
		{
			// The old position is unhooked before the new one is fetched, so it stops triggering
			// repaints.
			if (position != null && positionListener != null)
			{
				position.removeListener(positionListener);
			}
			position = contractSource.getOrderOperations();
			if (position != null)
			{
				if (positionListener == null)
					positionListener = new PositionListener(this);
				position.addListener(positionListener);
			}
		}
	}

	/**
	 * Sets the market information source.
	 */
	public void setContract(Contract contract)
	{
		try
		{
			final Contract oldContract = this.contract;
			this.contract = contract;
			// Stale values are cleared only when switching between two non-null, unequal
			// contracts: A to B clears, while null to A, A to null or A to A keeps them.
			boolean hasChanged = oldContract != null && contract != null && oldContract.equals(contract) == false;
			if (hasChanged)
			{
				// clear any stale data
				orderUpdater.clearValues();
				tradeUpdater.clear();
			}

			// The order source is updated first because refreshPosition reads the new position
			// from contractSource.
			contractSource.setContract(contract);
			refreshPosition(contract);

			// Under the lock, side cannot change between being read and the new data object taking
			// it.
			synchronized (lock)
			{
				// This local holds the outgoing instance; the field is overwritten below.
				final PriceLadderTableData ladderModel = this.ladderModel;
				if (ladderModel != null)
				{
					ladderModel.removeListener(marketListener);
				}
				// Any side other than BACK maps to FORE.
				final ColorLayer layer = side == ColorLayer.BACK ? ColorLayer.BACK : ColorLayer.FORE;
				// A fresh data object is built on every call, even for an unchanged or null
				// contract.
				this.ladderModel = new PriceLadderTableData(contractSource, contract, settings, layer);
				this.ladderModel.addListener(marketListener);
				// The old instance is released only after the field and marketListener have moved
				// to the new one.
				if (ladderModel != null)
				{
					ladderModel.release();
				}
			}
			// The timer's next check starts a ContractUpdateTask that reloads orders and queues a
			// repaint.
			pendingRefresh = true;
		}
		catch (final Throwable e)
		{
			// Failures are reported, not thrown; by then contract may already hold the new value.
			ErrorReporter.report(e, getClass(), "PL - table model - set contract: " + contract);
		}
	}

	public Contract getContract()
	{
		return this.contract;
	}

	final Contract getSourceContract()
	{
		return contractSource.getProxiedContract();
	}

	/**
	 * Sets a reference to the current Quote data view.
	 * 
	 * @param quote - the new quote view.
	 */
	public void setMarketDepth(QuoteModel quote)
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel != null)
		{
			ladderModel.setQuote(quote);
		}
	}

	/**
	 * Returns a reference to the current Quote data view.
	 */
	public QuoteModel getMarketDepth()
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return null;
		return ladderModel.getQuote();
	}

	// ---------- Model ----------//

	/**
	 * Returns the current number of rendered rows in the current table model.
	 */
	@Override
	public int getRowCount()
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return 0;
		return ladderModel.getRowCount();
	}

	public int getCurrentRowIndex()
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return -1;
		return ladderModel.getBestBidIndex();
	}

	public int getLastRowIndex()
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return -1;
		return ladderModel.getBestAskIndex();
	}

	public int getInsideRowIndex()
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return -1;
		return ladderModel.getQuotePriceIndex();
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	/**
	 * Returns the (model) value for the given row and column.
	 */
	@Override
	public Object getValueAt(int row, int column)
	{
		// With 10 rows, display row 0 reads ladder row 9 and display row 9 reads ladder row 0.
		int ladderRow = getRowCount() - row - 1; // invert display
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel != null)
		{
			// Cells are chosen by the header text set in rebuildColumns; an unmatched name,
			// including the empty name getColumnName gives on failure, falls through to null.
			String columnName = getColumnName(column);

			if (columnName == "bidSize")
			{
				// Size and cumulative cells return null while the table is frozen, so they paint
				// empty.
				return tableFrozen==true?null: ladderModel.getAskNote(ladderRow);
			}
			else if (columnName == "askSize")
			{
				return tableFrozen==true? null:ladderModel.getBidNote(ladderRow);
			}
			else if (columnName == "price")
			{
				double marketPrice = ladderModel.getQuotePrice();
				double row2Price = ladderModel.getPrice(ladderRow);
				// Only the row whose price equals the quote price, by comparePrices, gets the
				// order size appended: with order size 3 it reads the price text plus " (3)". A
				// NaN price on either side or a size of 0 gives the plain price text.
				if (Double.isNaN(row2Price) == false && Double.isNaN(marketPrice) == false && comparePrices(row2Price, marketPrice) == 0)
				{
					long orderQuantity = ladderModel.getOrderSize();
					if (orderQuantity > 0)
						return ladderModel.getPriceText(ladderRow) + " (" + orderQuantity + ")";
				}
				return ladderModel.getPriceText(ladderRow);
			}
			else
			{
				if (columnName == "miniChart")
				{
					QuoteModel quote = ladderModel.getQuote();

					double price = ladderModel.getQuotePrice();
					// Without a quote, or with a NaN quote price, miniChart cells fall through to
					// null.
					if (quote != null && !Double.isNaN(price))
						return ladderModel.getPriceText(ladderRow);
				}
				else if (columnName.equals("cumulativeBid"))
				{
					return tableFrozen==true?null: ladderModel.getCumulativeAskText(ladderRow);
				}
				else if (columnName.equals("cumulativeAsk"))
				{
					return tableFrozen==true?null:ladderModel.getCumulativeBidText(ladderRow);
				}
				else if (columnName.equals("PL"))
				{
					// Null when there is no open position, since calculateProfitLoss then returns
					// NaN.
					return formatProfitLoss(ladderModel.getPrice(ladderRow));
				}
				else if (columnName.equals("bidOrders"))
				{
					// Order columns return an OrderNode rather than text; getOrderMarker decides
					// which rows and sides show one.
					OrderNode orders = getOrderMarker(ladderRow, Side.BUY);
					return orders;
				}
				else if (columnName.equals("askOrders"))
				{
					OrderNode orders = getOrderMarker(ladderRow, Side.SELL);

					return orders;
				}
				else if (columnName.equals("volume"))
				{
					return ladderModel.getAskOrderSize(ladderRow);
				}
				else if (columnName.equals("ticks"))
				{
					return ladderModel.getAskOrderCount(ladderRow);
				}
			}
		}
		return null;
	}

	/** Returns true if cell is current market price */
	public boolean isBestBidCell(int row, int column)
	{
		int ladderRow = getRowCount() - row - 1; // invert display
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return false;
		// Only the price column can match, at the data's quote price row.
		if (column == getColumnIndexByName("price"))
		{
			return ladderRow == ladderModel.getQuotePriceIndex();
		}
		return false;
	}

	public boolean isBestAskCell(int row, int column)
	{
		int ladderRow = getRowCount() - row - 1; // invert display
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return false;
		if (column == getColumnIndexByName("price"))
		{
			// Price column only, matched at the data's high index.
			return ladderRow == ladderModel.getHighIndex();
		}
		return false;
	}

	public boolean isWorstAskCell(int row, int column)
	{
		int ladderRow = getRowCount() - row - 1; // invert display
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return false;
		if (column == getColumnIndexByName("price"))
		{
			// Price column only, matched at the data's low index.
			return ladderRow == ladderModel.getLowIndex();
		}
		return false;
	}

	/** Returns true if price for the cell is within the trading range for the period */
	public boolean isInTradingRange(int row, int column)
	{
		boolean inRange = false;
		try
		{
			int ladderRow = getRowCount() - row - 1; // invert display
			final PriceLadderTableData ladderModel = this.ladderModel;
			if (ladderModel != null)
			{
				double rowPrice = ladderModel.getPrice(ladderRow);
				double high = ladderModel.getHighPrice();
				double low = ladderModel.getLowPrice();
				// False until both high and low are known. Bounds are inclusive: with low 10 and
				// high 12, rows priced 10, 11 and 12 are in range.
				if (Double.isNaN(high) == false && Double.isNaN(low) == false)
				{
					// Double.compare sorts NaN above every number, so a NaN row price fails the
					// upper bound.
					inRange = Double.compare(rowPrice, low) >= 0 && Double.compare(rowPrice, high) <= 0;
				}
			}
		}
		catch (Throwable e)
		{
			// Any failure is reported and read as out of range.
			ErrorReporter.report(e, getClass(), "PL - check if cell is in trading range");
		}
		return inRange;
	}

	public boolean isCurrentPriceRow(int row, int column)
	{
		int ladderRow = getRowCount() - row - 1; // invert display
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel != null)
		{
			// The current price comes from the view and is mapped to a ladder index, which is
			// compared with the inverted row.
			int currentRow = ladderModel.getIndexOf(ladderView.getCurrentPrice());
			return ladderRow == currentRow;
		}
		return false;
	}

	/**
	 * Returns true if the given row is within cell count to visible edge and the current price is
	 * visible
	 */
	public boolean isNearEdge(int row, int column)
	{
		// An offset of 0 turns the highlight off.
		if (marketOffsetToEdge == 0)
			return false;

		Rectangle visibleArea = ladderView.getVisibleRect();
		int rowHeight = ladderView.getRowHeight();
		int tableHeight = rowHeight * getRowCount();

		// If every row fits in the visible area, there is no edge to approach.
		if (tableHeight <= visibleArea.height)
			return false;
		double upperPrice = ladderView.getHighestVisiblePrice();
		double lowerPrice = ladderView.getLowestVisiblePrice();
		double currentPrice = ladderView.getCurrentPrice();

		ValueComparator comp = ladderView.getTableColor();
		// Applies only while the current price lies strictly between the highest and lowest
		// visible prices under the view's comparator.
		if (comp.compare(upperPrice, currentPrice) > 0 && comp.compare(lowerPrice, currentPrice) < 0)
		{
			// Works in display rows, not inverted ones, since the visible rectangle is in display
			// coordinates. Example: y 200, height 300, row height 20 gives rows 10 to 25; with
			// offset 3, rows below 13 or above 22 are near the edge.
			int upperRow = (visibleArea.y) / rowHeight;
			int lowerRow = (visibleArea.y + visibleArea.height) / rowHeight;
			if (row < upperRow + marketOffsetToEdge || row > lowerRow - marketOffsetToEdge)
				return true;
		}

		return false;
	}

	/**
	 * Returns the profit (or loss) for the current position at the given price, calculated as:<br>
	 * side * position quantity * (price - entry price) <BR>
	 * 
	 * @param marketPrice - the current market price
	 * @return - profit or loss based on market price and position
	 */
	private double calculateProfitLoss(double marketPrice)
	{
		if (position == null || position.isClosed())
			return Double.NaN;
		double qty = position.getQuantity();
		// Long 2 at average 100, priced at 103: 1 × 2 × (103 − 100) = 6; the same short position
		// gives −6. A missing or closed position gives NaN.
		double side = position.getSide() == Side.BUY ? 1.0 : -1.0;
		return side * qty * (marketPrice - position.getAveragePrice());
	}

	private String formatProfitLoss(double marketPrice)
	{
		double result = calculateProfitLoss(marketPrice);
		if (Double.isNaN(result))
			return null;
		// The raw price difference times quantity is turned into a money value by
		// ContractUtil.profitLossValue and formatted in the contract's currency.
		return contract.getCurrency().format(ContractUtil.profitLossValue(contract, result));
	}

	// ---------- internal ----------//
	/** Queues a repaint cycle */
	final void triggerRepaint()
	{
		repaintThrottle.scheduleRefresh();
	}

	@Override
	public void fireTableDataChanged()
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel != null)
		{
			// The same local instance is locked and later unlocked; catching the failure below
			// lets unlockView run even when a table listener throws.
			ladderModel.lockView();
		}
		try
		{
			super.fireTableDataChanged();
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "PL:fire table data changed");
		}
		if (ladderModel != null)
		{
			ladderModel.unlockView();
		}
	}

	@Override
	public void onLoad(MarketDepthPreferences preferences)
	{
		// Loading preferences lifts any scroll pause without hiding listeners.
		setScrollPaused(false);
		Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, preferences.getFontSize(),
		FontStyle.STYLE_PLAIN);
		orderCache.setFont(font);
		// The stored value must be an Integer; another type throws ClassCastException.
		marketOffsetToEdge = ((Integer) preferences.getSettings().getProperty("Market Offset To Edge").getValue()).intValue();

		ladderView.updateHeaderWidth();
	}

	@Override
	public void onLoadField(MarketDepthPreferences preferences, String field)
	{
		if (field.equals("PL gain color"))
		{
			gainColor = preferences.getColor("PL gain color");
		}
		else if (field.equals("PL loss color"))
		{
			lossColor = preferences.getColor("PL loss color");
		}
		else if (field.equals("PL breakeven color"))
		{
			breakevenColor = preferences.getColor("PL breakeven color");
		}
		else if (field.equals("Market Offset To Edge"))
		{
			marketOffsetToEdge = ((Integer) preferences.getSettings().getProperty("Market Offset To Edge").getValue()).intValue();
		}
		else if (field.equals("Show Cumulative Columns") || field.equals("Show Profit/Loss") || field.equals("Show Orders")
		|| field.equals("Show Mini Chart") || field.equals("Mini Chart Left Sided") || field.equals("Show Volume Column")
		|| field.equals("Show Trades Column") || field.equals("Show Cancel Button in Orders Column"))
		{
			// These fields change the set or layout of columns, so the timer rebuilds them through
			// onDataChanged instead of doing it here.
			pendingDataChanged = true;
		}
		// Every field, matched above or not, also lifts a scroll pause, re-applies the font and
		// updates the header width.
		setScrollPaused(false);
		Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, preferences.getFontSize(),
		FontStyle.STYLE_PLAIN);
		orderCache.setFont(font);

		ladderView.updateHeaderWidth();
	}

	public long getVolumeAt(int row)
	{
		int ladderRow = getRowCount() - row - 1; // invert display
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return 0;
		return ladderModel.getTickIndex(ladderRow);
	}

	/**
	 * Both take or return ladder indexes, not display rows; getPriceAtRow gives -1 without data.
	 */
	int getRowForPrice(double price)
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return -1;
		return ladderModel.getIndexOf(price);
	}

	double getPriceAtRow(int row)
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return -1;
		return ladderModel.getPrice(row);
	}

	long getTotalVolume()
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return 0;
		return ladderModel.getBidTotalSize();
	}

	long getMaxAskVolume()
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return 0;
		return ladderModel.getAskTotalSize();
	}

	// *************************************************************************
	// ----- Internal methods
	// *************************************************************************

	protected long getCumulativeBidVolume(int row)
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return 0;
		return ladderModel.getBidSize(row);
	}

	protected long getCumulativeAskVolume(int row)
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return 0;
		return ladderModel.getBidCount(row);
	}

	protected long getBidSize(int row)
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return 0;
		return ladderModel.getAskSize(row);
	}

	protected long getAskSize(int row)
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return 0;
		return ladderModel.getAskCount(row);
	}

	protected long getOrderVolume(int row)
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return 0;
		return ladderModel.getCumulativeAskSize(row);
	}

	protected long getTradeVolume(int row)
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return 0;
		return ladderModel.getCumulativeBidSize(row);
	}

	// *************************************************************************
	// ----- Internal Methods
	// *************************************************************************

	/**
	 * Called when the current's contract view has changed. This will query the source connection for its
	 * current order book, so that orders can be rendered with the current market price rows, and then
	 * schedule a repaint.
	 */
	final void updateContractView()
	{
		// Without a pro account the ladder columns and order cache are left as they are and no
		// repaint is queued here.
		if (!FeatureGate.hasProAccount()) {
			return;
		}

		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel != null)
			ladderModel.onColumnsChanged();
		// With no contract, cached orders and tick size are cleared so no order markers render,
		// then a repaint is queued.
		if (contract == null)
		{
			orderCache.clear();
			orderCache.setTickSize((Contract) null);
			repaintThrottle.scheduleRefresh();
			return;
		}

		orderCache.setTickSize(contract);
		orderCache.updateBooks(contractSource.getOrderBook());

		Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, settings.getFontSize(),
		FontStyle.STYLE_PLAIN);
		orderCache.setFont(font);
		repaintThrottle.scheduleRefresh();
	}

	public boolean isProfitableRow(int row)
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return false;
		// Takes a ladder index and compares its price with the quote price under the contract's
		// rules.
		double price = ladderModel.getPrice(row);
		return comparePrices(price, getReferencePrice()) > 0;
	}

	OrderNode getOrderMarker(int row, Side side)
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return null;

		double price = ladderModel.getPrice(row);
		// comp is the row price against the quote price; at the quote row (0) the combined book is
		// used instead of the single-price book.
		int comp = comparePrices(price, getReferencePrice());
		OrderNode order = comp == 0 ? orderCache.getCombinedBook(price) : orderCache.getBook(price);
		if (order != null)
			order.setFont(FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, settings.getFontSize(),
			FontStyle.STYLE_PLAIN));

		// With patchTableGridColor on, each column shows its own side of the node. Otherwise the
		// whole node goes to the buy column at or below the quote and to the sell column above it:
		// with the quote at 100, rows 99 and 100 show in bidOrders and row 101 in askOrders.
		if (settings.patchTableGridColor())
		{
			if (order == null)
				return null;
			return side == Side.BUY ? order.getBuySide() : order.getSellSide();
		}
		else
		{
			if (side == Side.BUY && comp <= 0)
				return order;
			if (side == Side.SELL && comp > 0)
				return order;
			return null;
		}
	}

	/** Calculates profit/loss at given row */
	private double getProfitAtRow(int row)
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return Double.NaN;
		double price = ladderModel.getPrice(row);
		return calculateProfitLoss(price);
	}

	/** Returns the profit/loss background color for the row */
	Color getRowColor(int row)
	{
		int ladderRow = getRowCount() - row - 1; // invert row

		// getInsideRowIndex already returns a ladder index, so only the row argument is inverted;
		// pl is the profit at the quote price.
		double pl = getProfitAtRow(getInsideRowIndex());
		double rowProfit = getProfitAtRow(ladderRow);
		// No position, no data or no quote gives no color.
		if (Double.isNaN(pl) || Double.isNaN(rowProfit))
			return null;

		// Colors fill the band between breakeven and the market. With market profit 50, profit-0
		// rows get the breakeven color, rows in (0, 50] the gain color, others none. With market
		// profit −30, rows in [−30, 0) get the loss color. At market profit 0 only breakeven rows
		// are colored.
		if (rowProfit == 0)
			return breakevenColor;
		if (pl > 0)
		{ // gain greater than breakeven
			if (rowProfit > 0)
				return rowProfit <= pl ? gainColor : null;
			return null;
		}
		// loss
		if (rowProfit < 0)
			return rowProfit >= pl ? lossColor : null;
		return null;
	}

	MarketDataTable getRepaintThrottle()
	{
		return repaintThrottle;
	}

	//
	// ---------- AncestorListener ----------//
	//

	@Override
	public void ancestorAdded(AncestorEvent e)
	{
		ancestorVisible = true;
	}

	@Override
	public void ancestorRemoved(AncestorEvent e)
	{
		ladderView.saveSettings();
		ancestorVisible = false;
	}

	@Override
	public void ancestorMoved(AncestorEvent e)
	{
	}

	@Override
	public int getColumnCount()
	{
		return columnModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column)
	{
		try
		{
			return columnModel.getColumn(column).getHeaderValue().toString();
		}
		catch (Throwable e)
		{
			// Any failure yields an empty name, which getValueAt treats as an unknown column.
			return "";
		}
	}

	public int getColumnIndexByName(String name)
	{
		try
		{
			return columnModel.getColumnIndex(name);
		}
		catch (Throwable e)
		{
			// -1 on failure, which matches no column index in the isBest and isWorst checks.
			return -1;
		}
	}

	final void rebuildColumns()
	{
		// add columns
		columnKeys.clear();
		// Starts from bidSize, price, askSize; optional columns are inserted at index 0 or
		// appended, so they wrap outward around the price.
		columnKeys.add("bidSize");
		columnKeys.add("price");
		columnKeys.add("askSize");
		if (settings.getBoolean("Show Cumulative Columns"))
		{
			columnKeys.insert("cumulativeBid", 0);
			columnKeys.add("cumulativeAsk");
		}
		if (FeatureGate.hasProAccount())
		{
			// Show Orders must hold a Boolean. Example with cumulative columns, orders and
			// isMiniChartRight true: miniChart goes to the front first and bidOrders in front of
			// it, giving bidOrders, miniChart, cumulativeBid, bidSize, price, askSize,
			// cumulativeAsk, askOrders.
			if ( ((Boolean) settings.getSettings().getProperty("Show Orders").getValue()).booleanValue())
			{
				if (isMiniChartRight())
					columnKeys.insert("miniChart", 0);
				columnKeys.insert("bidOrders", 0);
				columnKeys.add("askOrders");
				if (isMiniChartLeft())
					columnKeys.add("miniChart");
			}
			else
			{
				if (isMiniChartRight())
					columnKeys.insert("miniChart", 0);
				if (isMiniChartLeft())
					columnKeys.add("miniChart");
			}
		}

		else
		{
			if (isMiniChartRight())
				columnKeys.insert("miniChart", 0);
			if (isMiniChartLeft())
				columnKeys.add("miniChart");
		}

		// PL, volume and ticks are appended last, in that order; each property value must be a
		// Boolean.
		if (FeatureGate.hasProAccount() && ((Boolean) settings.getSettings().getProperty("Show Profit/Loss").getValue()).booleanValue())
		{
			columnKeys.add("PL");
		}

		if ( ((Boolean) settings.getSettings().getProperty("Show Volume Column").getValue()).booleanValue())
		{
			columnKeys.add("volume");
		}

		if ( ((Boolean) settings.getSettings().getProperty("Show Trades Column").getValue()).booleanValue())
		{
			columnKeys.add("ticks");
		}

		// The column model is emptied and refilled, each key added with its position as index.
		columnModel.clearColumns();
		for (int i = 0; i < columnKeys.size(); i++)
		{
			columnModel.addColumn( (String) columnKeys.get(i), i);
		}
	}

	/**
	 * Called from tasks and listeners to apply delayed refresh calls.
	 */
	final void onDataChanged()
	{
		// Settings are saved first only when the table is shown and the view reports a pending
		// refresh.
		if (ancestorVisible && ladderView.isRefreshPending())
			ladderView.saveSettings();

		// RefreshTask2 rebuilds the columns and reloads the view's settings; it is run through
		// SwingUtils.invokeAndWait rather than directly on the calling thread.
		SwingUtils.invokeAndWait(new RefreshTask2(this));
	}

	/**
	 * Returns a reference to the current market's value.
	 */
	public double getReferencePrice()
	{
		// NaN without data; comparePrices counts two NaNs as equal.
		final PriceLadderTableData ladderModel = this.ladderModel;
		return (ladderModel == null) ? Double.NaN : ladderModel.getQuotePrice();
	}

	/*
	 * Returns a reference to the center row's price.
	 */
	public double getCenterPrice()
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		return (ladderModel == null) ? Double.NaN : ladderModel.getBestBid();
	}

	/**
	 * Returns a reference to the given mid row's price.
	 */
	public double getMidPrice()
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		return (ladderModel == null) ? Double.NaN : ladderModel.getBestAsk();
	}

	/**
	 * Compares 2 prices based on valid contract settings.
	 * 
	 * @param subjectPrice
	 * @param focusPrice
	 */
	public int comparePrices(double subjectPrice, double focusPrice)
	{
		if (Double.isNaN(subjectPrice) && Double.isNaN(focusPrice))
			return 0;
		// Contract rules apply when a contract is set; otherwise Double.compare, under which NaN
		// sorts above every number and -0.0 below 0.0.
		if (contract != null)
			return contract.compareValues(subjectPrice, focusPrice);
		return Double.compare(subjectPrice, focusPrice);
	}

	public void addDataListener(ViewListener listener)
	{
		dataListeners.add(listener);
	}

	public void removeDataListener(ViewListener listener)
	{
		dataListeners.removeIdentity(listener);
	}

	public boolean isScrollFrozen()
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel == null)
			return false;
		// Frozen means the data object reports rebuilding; with no data it is never frozen.
		return ladderModel.getRebuilding();
	}

	public void setScrollPaused(boolean paused)
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel != null)
			ladderModel.setRebuilding(paused);
		// Pausing also tells listeners to hide; unpausing only clears the data flag and leaves
		// showing to the next notifyDataChanged.
		if (paused)
			freezeScrollUpdates();
	}

	final void notifyDataChanged()
	{
		// Nothing is sent while scrolling is frozen.
		if (isScrollFrozen())
			return;
		for (int i = 0; i < dataListeners.size(); i++)
		{
			final ViewListener listener = (ViewListener) dataListeners.get(i);
			// A failing listener is reported and the loop goes on to the rest.
			try
			{
				listener.onShow();
			}
			catch (Exception e)
			{
				ErrorReporter.report(e, getClass(),
				"Modules/MarketDepth/PriceLadder/PriceLadderTableModel - tableDataChanged");
			}
		}
	}

	private void freezeScrollUpdates()
	{
		// Listeners are hidden only if the pause took effect, which needs a data object to hold
		// the flag.
		if (isScrollFrozen() == false)
			return;
		for (int i = 0; i < dataListeners.size(); i++)
		{
			final ViewListener listener = (ViewListener) dataListeners.get(i);
			try
			{
				listener.onHide();
			}
			catch (Exception e)
			{
				ErrorReporter.report(e, getClass(),
				"Modules/MarketDepth/PriceLadder/PriceLadderTableModel - freezeScrollUpdate");
			}
		}
	}

	public void addInsideMarketListener(RangeChangeListener listener)
	{
		insideMarketListeners.add(listener);
	}

	public void removeInsideMarketListener(RangeChangeListener listener)
	{
		insideMarketListeners.removeIdentity(listener);
	}

	final void fireInsideMarketChanged(double lower, double upper)
	{
		for (int i = 0; i < insideMarketListeners.size(); i++)
		{

			final RangeChangeListener listener = (RangeChangeListener) insideMarketListeners.get(i);
			try
			{
				listener.rangeChanged(lower, upper);
			}
			catch (Exception e)
			{
				ErrorReporter.report(e, getClass(),
				"Modules/MarketDepth/PriceLadder/PriceLadderTableModel - insideMarketChanged");
			}
		}
	}

	private boolean isMiniChartLeft()
	{
		// The two checks exclude each other, and both are false while the mini chart is hidden.
		if (!settings.getBoolean("Show Mini Chart"))
			return false;
		return settings.getBoolean("Mini Chart Left Sided");
	}

	private boolean isMiniChartRight()
	{
		if (!settings.getBoolean("Show Mini Chart"))
			return false;
		return !settings.getBoolean("Mini Chart Left Sided");
	}

	// *************************************************************************
	// ---------- Operations ----------//
	// *************************************************************************

	/**
	 * Called when the user has scrolled the view upward.
	 */
	public void scrollUp()
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel != null)
			ladderModel.enableAutoFill();
	}

	/**
	 * Called when the user has scrolled the view downward.
	 */
	public void scrollDown()
	{
		final PriceLadderTableData ladderModel = this.ladderModel;
		if (ladderModel != null)
			ladderModel.disableAutoFill();
	}

	/**
	 * Defaults to FORE and is read under lock by setContract, so a side set before any contract
	 * still applies to the first data object.
	 */
	private ColorLayer side = ColorLayer.FORE;

	public void setSide(ColorLayer side)
	{
		synchronized (lock)
		{
			// Null or an unchanged side is ignored; otherwise the live data switches mode under
			// the lock setContract uses.
			if (side == null || this.side == side)
			{
				return;
			}
			this.side = side;
			if (ladderModel != null)
			{
				ladderModel.setMode(side);
			}
		}
	}

	public BookEventListener getOrderBook()
	{
		return ladderModel == null ? null : ladderModel.getTableView();
	}

	public boolean isTableActive()
	{
		return !tableFrozen;
	}

	/** Occurs when main toolbar action checkbox is on */
	public void unfreezeTable()
	{
		// Each toggle acts only on a real change, so repeated calls fire nothing.
		if (!tableFrozen)
			return;
		this.tableFrozen = false;
		fireTableDataChanged();
	}

	/** Occurs when main toolbar action checkbox is off */
	public void freezeTable()
	{
		if (tableFrozen)
			return;
		this.tableFrozen = true;
		fireTableDataChanged(); // force repaint to clear side cells
	}

	public void centerOnMarket()
	{
		if (ladderModel != null)
			ladderModel.resumeRefresh();
	}

	public void resetView()
	{
		if (ladderModel != null)
			ladderModel.unfreeze();
	}

	public void shiftPriceUp(int prevLow, int prevHigh)
	{
		if (ladderModel != null)
			ladderModel.includeMissingPrices(prevHigh, prevLow);
	}

	public void shiftPriceDown(int prevLow, int prevHigh)
	{
		if (ladderModel != null)
			ladderModel.excludeMissingPrices(prevHigh, prevLow);
	}

	public ValueSet getOrderUpdater()
	{
		return orderUpdater;
	}

	public LastValueCache getTradeUpdater()
	{
		return tradeUpdater;
	}

	public void markRepaintPending()
	{
		// Same effect as the flag set at the end of setContract: the next timer check starts a
		// ContractUpdateTask.
		this.pendingRefresh = true;
	}
}
