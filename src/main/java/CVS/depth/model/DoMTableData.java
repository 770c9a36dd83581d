/*
 * Keeps the rows of a depth-of-market price ladder for one contract and serves them to table
 * views. Book events from a DepthBookProxy and quote events from a QuoteModel are written into the
 * working snapshot tableData, while the row and price getters read the separate snapshot
 * quoteData. Book rebuilds run inside a lock on tableData, between onSyncStart and validate. Both
 * snapshots are handed to a LayerTransferTask attached as a repeating task in the "MD-Data"
 * scheduler group. The updating and enabled flags choose how applyBook rebuilds rows: a full
 * rebuild, an insert-and-prune pass, or an in-place refresh of existing rows.
 */
package CVS.depth.model;

import CVS.LifecycleObject;
import CVS.FeatureGate;
import CVS.collections.DoubleList;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.contract.TickSizeResolver;
import CVS.dom.connection.CVSOrder;
import CVS.ladder.view.PriceListUtil;
import CVS.orderentry.OrderEntryProxy;
import CVS.order.text.OrderEntryUtilities;
import CVS.q.q.depthofmarket.DomRefreshListener;
import CVS.q.q.depthofmarket.DomSettings;
import CVS.q.q.depthofmarket.DrawLayer;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.util.TaskSchedulerHolder;

/**
 * The constructor passes this instance to its DepthDispatcher, LadderSettings, LayerTransferTask
 * and DepthBookProxy, so their callbacks come back through the interface methods below.
 */
public class DoMTableData extends LifecycleObject implements BookCallback, DepthListener, LadderRefresher, LayerSink  {

	private String domId;

	private Contract book;

	/**
	 * Set once by computeTickStep in the constructor; with no contract the NaN tick size falls
	 * through to a step of 1.0.
	 */
	private double tickSize;

	/**
	 * Sorted, duplicate-free prices of qualifying working orders, rebuilt by rebuildOrderPrices;
	 * code that replaces or iterates it synchronizes on the list itself.
	 */
	private DoubleList priceList;

	private QuoteModel quote;

	private ObjectList listeners;

	private OrderEntryProxy dataSource;

	private DomSettings proxyConfig;

	/**
	 * When true, applyBook treats the pass as changed and drops and rebuilds every row; set around
	 * setQuote and onComplete, and set but not cleared by rebuildOrderPrices.
	 */
	private boolean updating;
	/**
	 * While true, applyBook only rewrites the sides of rows that already exist and never inserts
	 * or removes rows; onBookStart turns it off.
	 */
	private boolean enabled;
	/**
	 * Notes that an event arrived while enabled, so that disabling can flush it with
	 * eventQueue.markComplete.
	 */
	private boolean pendingUpdate;

	private LadderSettings settings;

	private TradeEventListener quoteListener;

	/**
	 * tableData is written by the event handlers; quoteData is what getRow and the price getters
	 * read.
	 */
	private DepthSnapshot tableData;
	private DepthSnapshot quoteData;

	private LayerTransferTask refreshTask;
	private DepthDispatcher eventQueue;

	private DepthBookProxy bookProxy;
	private SessionMonitor moduleState;

	/**
	 * Order matters: eventQueue must exist before the settings, trade listener and book proxy that
	 * take it, and both snapshots before the transfer task that takes them. The task is attached
	 * with a delay and period of 10 each.
	 */
	public DoMTableData(OrderEntryProxy dataSource, Contract book, DomSettings proxyConfig, DrawLayer priority) {
		// Replaces the FORE default from the field initializer, which Java runs before this
		// constructor body.
		this.priority = priority;
		this.domId = generateDomId();
		this.eventQueue = new DepthDispatcher(this);
		this.settings = new LadderSettings(proxyConfig.getProperties(), this.eventQueue, this);
		this.quoteListener = new TradeEventListener(this.eventQueue);
		this.proxyConfig = proxyConfig;
		this.tableData =  new DepthSnapshot();
		this.quoteData = new DepthSnapshot();
		this.refreshTask = new LayerTransferTask(this.tableData, this.quoteData, this);
		TaskSchedulerHolder.getInstance().getGroup("MD-Data").attachRepeating(this.refreshTask, 10, 10);

		this.priceList = new DoubleList();

		this.dataSource = dataSource;

		this.book = book;
		this.listeners = new ObjectList(1);
		// A missing contract passes symbol ' ' and a NaN tick size, which computeTickStep's
		// default branch turns into 1.0.
		this.tickSize = computeTickStep(book != null ? book.getPriceSymbol() : ' ', book != null ? book.getTickSize() : Double.NaN);

		this.moduleState = new SessionMonitor();
		// Without a contract no book proxy exists, so updateActive returns at once and the
		// book-driven paths stay idle.
		if (book != null) {
			BookKey key = new BookKey(this.settings.getBookType(), this.settings.getLimitDepth(), this.settings.getDepthLimit());
			this.bookProxy = new DepthBookProxy(getDomId(), book, this.priority, key, this.eventQueue, this);
			refreshSnapshot(true, false);
		}

		updateActive();

		eventQueue.markComplete();
	}

	@Override
	public void release() {
		// Makes repeated release calls no-ops.
		if (isReleased())
			return;

		moduleState.release();
		if (bookProxy != null) {
			bookProxy.release();
			bookProxy = null;
		}

		if (quote != null) {
			quote.removeListener(quoteListener);
			quote = null;
		}

		// The task is removed from the scheduler group before it is cancelled.
		TaskSchedulerHolder.getInstance().getGroup("MD-Data").removeTask(refreshTask);
		refreshTask.cancelSafely();

		tableData.release();
		quoteData.release();
		priceList.close();
		listeners.release();

		dataSource = null;
		quoteListener.release();
		eventQueue.release();
		settings.release();
		super.release();
	}

	/**
	 * The counter is a shared byte, so after 127 it wraps to -128 and ids repeat once 256
	 * instances have been made.
	 */
	private static byte domCounter = 0;
	private String generateDomId() {
		return "DOM-" + String.valueOf(domCounter++);
	}

	public String getDomId() {
		return domId;
	}

	public int getRowCount() {
		return quoteData.levels.size();
	}

    /**
     * Picks the row to centre the view on. Without usable top prices or order prices, missing
     * indices become 0 (bid, ask) and rowCount (last). Example with rowCount 20, bid 5, ask 3,
     * last 8: bid lies strictly between, so ask = 6 and last = 5, giving max(15, 6) = 15. With bid
     * 0, ask 0, last 20, ask becomes 1 and the result is max(0, 1) = 1. Otherwise the middle row
     * is used: 20 rows give 10, 7 rows give 4.
     */
    public int getCenterRow() {
    	int bid = getBidRowIndex();
    	int ask = getAskRowIndex();
    	int last = getLastRowIndex();
    	int rowCount = getRowCount();
    	if (rowCount == 0)
    		return 0;
    	if (hasUnsetQuote() || !hasPriceLevels()) {
    		bid = (bid == -1) ? 0 : bid;
    		ask = (ask == -1) ? 0 : ask;
    		last = (last == -1) ? rowCount : last;
    		if ((bid != -1) && (bid != ask) && (bid != last) && (bid > ask) && (bid < last)) {
    			ask = bid + 1;
    			last = bid;
    		} else ask++;
    		return Math.max(rowCount - last, ask);
    	}
    	if (rowCount % 2 == 0) {
    		return rowCount >> 1;
    	} else {
    		return (rowCount >> 1) + 1;
    	}
    }

	/**
	 * True when either top price is NaN or exactly zero.
	 */
	private boolean hasUnsetQuote() {
		double bid = getBidPrice();
		double ask = getAskPrice();
		return (Double.isNaN(bid) || Double.isNaN(ask)) || (bid == 0d) || (ask == 0d);
	}

	private boolean hasPriceLevels() {
		return (priceList.size() != 0);
	}

	public boolean isSpreadVisible() {
		return hasPriceLevels() && !hasUnsetQuote();
	}

	/**
	 * Rows come from quoteData, never from tableData.
	 */
	private QuoteEntry getRow(int row) {
		return (QuoteEntry) quoteData.levels.get(row);
	}

	/**
	 * The parameter is a row index; a zero total shows as an empty cell.
	 */
	public String formatCumulativeBid(int ask) {
		int v = cumulativeBidSize(ask);
		return (v == 0) ?  "" : String.valueOf(v);
	}

	public String formatCumulativeAsk(int bid) {
		int v = cumulativeAskSize(bid);
		return (v == 0) ? "" : String.valueOf(v);
	}

    public String getRowName(int row) {
    	QuoteEntry entry = getRow(row);
    	return (entry == null) ? null : entry.getLabel();
    }

    public double getRowPrice(int row) {
    	QuoteEntry entry = getRow(row);
    	return (entry == null) ? Double.NaN : entry.getPrice();
    }

    /**
     * Returns the row's bid-side label, not its price label.
     */
    public String getRowKey(int row) {
    	QuoteEntry entry = getRow(row);
    	return (entry == null) ? null : entry.getBidLabel();
    }

    public long getBidSize(int row) {
    	QuoteEntry entry = getRow(row);
    	return (entry == null) ? 0 : entry.getBidSize();
    }

    /**
     * Returns the row's ask-side label.
     */
    public String getRowLabel(int row) {
    	QuoteEntry entry = getRow(row);
    	return (entry == null) ? null : entry.getAskLabel();
    }

    public long getAskSize(int row) {
    	QuoteEntry entry = getRow(row);
    	return (entry == null) ? 0 : entry.getAskSize();
    }

    public long getBidOrders(int row) {
    	QuoteEntry entry = getRow(row);
    	return (entry == null) ? 0 : entry.getBidCount();
    }

    public long getAskOrders(int row) {
    	QuoteEntry entry = getRow(row);
    	return (entry == null) ? 0 : entry.getAskCount();
    }

    /**
     * getSize holds what bookProxy.getBidVolumeAt returned when the row was last written;
     * getAskVolume reads getCount, filled from getAskVolumeAt.
     */
    public long getBidVolume(int row) {
    	QuoteEntry entry = getRow(row);
    	return (entry == null) ? 0 : entry.getSize();
    }

    public long getAskVolume(int row) {
    	QuoteEntry entry = getRow(row);
    	return (entry == null) ? 0 : entry.getCount();
    }

    /**
     * Sums bid sizes from this row to the last row, counting only rows with a bid label, and
     * returns 0 when this row's own bid size is 0. Example: bid sizes 0, 4, 6 at rows 0 to 2 give
     * 10 for row 1 and 0 for row 0. The compound assignment narrows each long size to int.
     */
    public int cumulativeBidSize(int row) {
    	if (getBidSize(row) == 0) return 0;
    	int total = 0;
    	for (int i = row; i < getRowCount(); i++) {
    		QuoteEntry entry = getRow(i);
    		if ((entry != null) && (entry.hasBidLabel()))
    			total += entry.getBidSize();
    	}
        return total;
    }

    /**
     * Sums ask sizes from row 0 up to and including this row, counting only rows with an ask
     * label; returns 0 when this row's own ask size is 0.
     */
    public int cumulativeAskSize(int row) {
    	if (getAskSize(row) == 0) return 0;
    	int total = 0;
    	for (int i = 0; i < getRowCount() && i <= row; i++) {
    		QuoteEntry entry = getRow(i);
    		if ((entry != null) && (entry.hasAskLabel()))
    			total += entry.getAskSize();
    	}
        return total;
    }

    /**
     * The spread field holds the quote price chosen by getQuotePrice.
     */
    public double getQuoteSpread() {
    	return quoteData.spread;
    }

    public void addListener(DomRefreshListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DomRefreshListener listener) {
		listeners.removeIdentity(listener);
	}

	/**
	 * Each listener's exception is reported and the loop goes on, so one failing view does not
	 * block the others.
	 */
	private void refreshListeners() {
		for (int index = 0; index < listeners.size(); index++) {
			DomRefreshListener listener = (DomRefreshListener) listeners.get(index);
			try {
				listener.refresh();
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "Modules/MarketDepth/DepthOfMarket/DoMTableData - dataChanged");
			}
		}
	}

	private void notifyResize(double minWidth, double maxWidth) {
		for (int index = 0; index < listeners.size(); index++) {
			DomRefreshListener listener = (DomRefreshListener) listeners.get(index);
			try {
				listener.onResize(minWidth, maxWidth);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "Modules/MarketDepth/DepthOfMarket/PriceLadderTableData - insideMarketChanged");
			}
		}
	}

	// The price symbol picks a fixed multiple of the tick; otherwise the step follows the tick's decimal magnitude.
	private double computeTickStep(char priceSymbol, double tickSize) {
		double step;
		switch (priceSymbol) {
		case 'E':
		case 'F':
		case 'J':
		case 'M':
		case 'O':
		case 'Q':
		case 'R':
		case 'S':
		case 'T':
		case 'V':
		case 'W':
		case 'X':
		case 'Z':
			return tickSize * 4.0d;
		case 'H':
		case 'U':
		case 'Y':
			return tickSize * 2.0d;
		default:
			// Finds the smallest power of ten above the tick; r is how many ticks fit in it. Tick
			// 0.25 gives r = 4 and a flat 1.0; tick 0.01 gives r = 100, and 100 >> 2 = 25 is odd,
			// so 0.05; tick 0.125 gives r = 8, 8 >> 2 = 2 is even and 8 is no power of ten, so
			// 0.5; tick 0.1 gives r = 10, even but a power of ten, so 0.5.
			step = 1.0d;
			while (step <= tickSize)
				step *= 10.0d;
			long r = Math.round(step / tickSize);
			if (r < 5)
				return 1.0d;
			else if ((r >> 2) % 2 == 0 && !isPowerOfTen(r)) {
				return 4.0d * tickSize;
			} else
				return 5.0d * tickSize;
		}
	}

	/**
	 * 1 counts as a power of ten; zero and negatives do not.
	 */
	private boolean isPowerOfTen(long value) {
		if (value < 1)
			return false;
		while (value > 1) {
			if (value % 10 != 0)
				return false;
			value /= 10;
		}
		return true;
	}

	public QuoteModel getQuote() {
		return quote;
	}

	/**
	 * Detaches the trade listener from the old quote, runs one quote pass, then attaches it to the
	 * new quote.
	 */
	public void setQuote(QuoteModel quote) {
		if (this.quote != null)
			this.quote.removeListener(quoteListener);
		this.quote = quote;
		moduleState.setExchange(quote);

		// updating makes any rebuild triggered by a changed quote price take applyBook's
		// full-rebuild branch.
		updating = true;
		processQuoteUpdate();
		updating = false;

		if (this.quote != null)
			this.quote.addListener(quoteListener);
	}

	/**
	 * Blank labels mean a missing price gets an empty row, while an existing row keeps its sides
	 * and only has its volume fields refreshed.
	 */
	private boolean addPriceLevel(double price) {
		return upsertEntry(price, 0, 0, "", 0, 0, "");
	}

	/**
	 * Keeps rows ascending by book.compareValues. Returns true when a row was inserted and also
	 * after a reported exception; false when the price already had a row, is NaN, or there is no
	 * contract.
	 */
	private boolean upsertEntry(double price, long bidVolume, long bidOrders, String bidName, long askVolume, long askOrders, String askName) {
		Contract book = this.book;
		if (Double.isNaN(price) || (book == null))
			return false;
		try {
			QuoteEntry entry = null;
			int minIndex = 0;
			int maxIndex = 0;
			int midIndex = 0;
			int size = 0;
			// Binary search for an equal price. Example: prices 10, 11, 13 and price 12 probe
			// index 1 (min becomes 2), then index 2 (max becomes 1), ending with minIndex 2 as the
			// insertion point.
			synchronized (tableData.levels) {
				size = tableData.levels.size();
				minIndex = 0;
				maxIndex = size - 1;
				while (minIndex <= maxIndex) {
					midIndex = (minIndex + maxIndex) >> 1;
					QuoteEntry cursor = (QuoteEntry) tableData.levels.get(midIndex);
					int cmp = book.compareValues(cursor.getPrice(), price);
					if (cmp > 0) {
						maxIndex = midIndex - 1;
					} else if (cmp < 0) {
						minIndex = midIndex + 1;
					} else {
						entry = cursor;
						break;
					}
				}
			}
			// An existing row takes only the sides whose names are non-blank and clears the other
			// side; with both names blank its sides stay unchanged.
			if (entry != null) {
				boolean hasBid = ((bidName != null) && (bidName.trim().length() != 0));
				boolean hasAsk = ((askName != null) && (askName.trim().length() != 0));
				if (hasBid && hasAsk) {
					entry.setAsk(askVolume, askOrders, askName);
					entry.setBid(bidVolume, bidOrders, bidName);
				} else if (hasBid) {
					entry.setBid(bidVolume, bidOrders, bidName);
					entry.setAsk(0, 0, "");
				} else if (hasAsk) {
					entry.setAsk(askVolume, askOrders, askName);
					entry.setBid(0, 0, "");
				}
				entry.setSize(bookProxy == null ? 0 : bookProxy.getBidVolumeAt(entry.getPrice()));
				entry.setCount(bookProxy == null ? 0 : bookProxy.getAskVolumeAt(entry.getPrice()));
				return false;
			} else {
				int index = 0;
				// All three cases reduce to minIndex, the point where the price keeps the list in
				// order; the example above inserts 12 at index 2.
				if (minIndex >= size) {
					index = size;
				} else if (maxIndex < 0)
					index = 0;
				else
					index = minIndex;
				String label = PriceConverter.formatPrice(book, price);
				entry = new QuoteEntry(price, label);
				entry.setBid(bidVolume, bidOrders, bidName);
				entry.setAsk(askVolume, askOrders, askName);
				entry.setSize(bookProxy == null ? 0 : bookProxy.getBidVolumeAt(entry.getPrice()));
				entry.setCount(bookProxy == null ? 0 : bookProxy.getAskVolumeAt(entry.getPrice()));
				tableData.levels.insert(entry, index);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
		return true;
	}

	/**
	 * Blanks both sides of every row but keeps the rows and their volume fields, so the prices
	 * stay on the ladder.
	 */
	private void clearEntries() {
		try {
				for (int index = 0; index < tableData.levels.size(); index++) {
					QuoteEntry entry = (QuoteEntry) tableData.levels.get(index);
					if (entry != null) {
						entry.setAsk(0, 0, null);
						entry.setBid(0, 0, null);
					}
				}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
	}

	/**
	 * Tests both ends before the binary search; a null row or NaN price met during the search ends
	 * it with -1.
	 */
	private int indexOfEntry(double price, ObjectList list) {
		Contract book = this.book;
		if (book == null)
			return -1;
		int minIndex = 0;
		int maxIndex = 0;
		int cursor = 0;
		if (list.size() == 0)
			return -1;
		maxIndex = list.size() - 1;
		double entryPrice;

		QuoteEntry entry = (QuoteEntry) list.first();
		if (entry != null) {
			entryPrice = entry.getPrice();
			if (book.compareValues(entryPrice, price) == 0) {
				return 0;
			}
		}
		entry = (QuoteEntry) list.last();
		if (entry != null) {
			entryPrice = entry.getPrice();
			if (book.compareValues(entryPrice, price) == 0) {
				return list.size() - 1;
			}
		}
		while (minIndex <= maxIndex) {
			cursor = (minIndex + maxIndex) >> 1;
			entry = (QuoteEntry) list.get(cursor);
			if (entry == null) {
				return -1;
			}
			entryPrice = entry.getPrice();
			if (Double.isNaN(entryPrice))
				return -1;
			int cmp = book.compareValues(entryPrice, price);
			if (cmp > 0) {
				maxIndex = cursor - 1;
			} else if (cmp < 0) {
				minIndex = cursor + 1;
			} else {
				return cursor;
			}
		}
		return -1;
	}

	/**
	 * Same search as indexOfEntry but returns the row itself, or null when absent.
	 */
	private QuoteEntry findEntry(double price, ObjectList list) {
		Contract book = this.book;
		if (book == null)
			return null;
		int minIndex = 0;
		int maxIndex = 0;
		int cursor = 0;
		if (list.size() == 0)
			return null;
		maxIndex = list.size() - 1;
		double entryPrice;

		QuoteEntry retval = null;
		QuoteEntry entry = (QuoteEntry) list.first();
		if (entry != null) {
			entryPrice = entry.getPrice();
			if (book.compareValues(entryPrice, price) == 0) {
				return entry;
			}
		}
		entry = (QuoteEntry) list.last();
		if (entry != null) {
			entryPrice = entry.getPrice();
			if (book.compareValues(entryPrice, price) == 0) {
				return entry;
			}
		}
		while (minIndex <= maxIndex) {
			cursor = (minIndex + maxIndex) >> 1;
			entry = (QuoteEntry) list.get(cursor);
			if (entry == null) {
				return null;
			}
			entryPrice = entry.getPrice();
			if (Double.isNaN(entryPrice))
				return retval;
			int cmp = book.compareValues(entryPrice, price);
			if (cmp > 0) {
				maxIndex = cursor - 1;
			} else if (cmp < 0) {
				minIndex = cursor + 1;
			} else {
				retval = entry;
				return retval;
			}
		}
		return retval;
	}

	/**
	 * Never inserts, so prices without a row are dropped. Both sides are overwritten, so an empty
	 * label clears that side.
	 */
	private void updateEntry(double price, long bidVolume, long bidOrders, String bidName, long askVolume, long askOrders, String askName) {
		try {
				QuoteEntry entry = findEntry(price, tableData.levels);
				if (entry != null) {
					entry.setBid(bidVolume, bidOrders, bidName);
					entry.setAsk(askVolume, askOrders, askName);
					entry.setSize(bookProxy == null ? 0 : bookProxy.getBidVolumeAt(entry.getPrice()));
					entry.setCount(bookProxy == null ? 0 : bookProxy.getAskVolumeAt(entry.getPrice()));
				}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
	}

	/**
	 * Rebuilds the ladder rows from the book, then refreshes the snapshot's prices and row
	 * indices.
	 */
	private void applyBook(DepthBookProxy source) {
		// The proxy's levels are rebuilt before any of them is read.
		source.rebuild();

		boolean hadChanges = updating;
		double lastAsk = lastAskPrice();
		double lastBid = lastBidPrice();
		// last and close hold the deepest non-NaN ask and bid prices; a move in either forces the
		// full rebuild just like updating.
		if ((book.compareValues(tableData.last, lastAsk) != 0) || (book.compareValues(tableData.close, lastBid) != 0)) {
			tableData.last = lastAsk;
			tableData.close = lastBid;
			hadChanges = true;
		}
		// hasLiveData always returns true, so the top prices below are read on every pass.
		tableData.flag = hasLiveData();

		double table_bid, table_ask;

		table_bid = Double.NaN;
		table_ask = Double.NaN;


		boolean isMatchedSize = false;

		// Bid levels use the true side and ask levels the false side. isMatchedSize is true only
		// when both top prices exist and the top ask compares at or above the top bid; then each
		// level also copies the opposite side's size, count and label at the same price when that
		// side has such a level.
		if (tableData.flag) {
			table_ask = source.getLevelPrice(0, true);
			table_bid = source.getLevelPrice(0, false);
			if (!Double.isNaN(table_ask) && !Double.isNaN(table_bid) && (book.compareValues(table_ask, table_bid) >= 0))
				isMatchedSize = true;
		}

		// In-place pass: blanks existing rows and refreshes those at book prices, so the set of
		// rows never changes while enabled.
		if (enabled) {
			clearEntries();
			for (int index = 0; index < source.getLevelCount(); index++) {
				if (source.getLevelSize(index, true) > 0) {
					double order_price = source.getLevelPrice(index, true);
					long bidSize = source.getLevelSize(index, true);
					long bidCount = source.getLevel(index, true).getCount();
					String bidLabel = source.getLevelLabel(index, true);
					long askSize = 0;
					long askCount = 0;
					String askLabel = "";

					if (isMatchedSize) {
						int count = findAskIndex(source, order_price);
						if (count != -1) {
							askSize = source.getLevelSize(count, false);
							askCount = source.getLevel(count, false).getCount();
							askLabel = source.getLevelLabel(count, false);
						}
					}
					updateEntry(order_price, bidSize, bidCount, bidLabel, askSize, askCount, askLabel);
				}
				if (source.getLevelSize(index, false) > 0) {
					double order_price = source.getLevelPrice(index, false);
					long askSize = source.getLevelSize(index, false);
					long askCount = source.getLevel(index, false).getCount();
					String askLabel = source.getLevelLabel(index, false);
					long bidSize = 0;
					long bidCount = 0;
					String bidLabel = "";
					if (isMatchedSize) {
						int count = findBidIndex(source, order_price);
						if (count != -1) {
							bidSize = source.getLevelSize(count, true);
							bidCount = source.getLevel(count, true).getCount();
							bidLabel = source.getLevelLabel(count, true);
						}
					}
					updateEntry(order_price, bidSize, bidCount, bidLabel, askSize, askCount, askLabel);
				}
			}
		} else if (hadChanges) {
			// Full rebuild: every row is dropped and rebuilt from the book, the quote price, an
			// optional gap fill and the order prices.
			tableData.levels.clear();

			// bidMinPrice holds the top ask and bidMaxPrice the top bid; the gap fill centres on
			// these.
			double bidMinPrice = source.getLevelPrice(0, false);
			double bidMaxPrice = source.getLevelPrice(0, true);

			for (int index = 0; index < source.getLevelCount(); index++) {
				if (source.getLevelSize(index, true) > 0) {
					double order_price = source.getLevelPrice(index, true);
					long bidSize = source.getLevelSize(index, true);
					long bidCount = source.getLevel(index, true).getCount();
					String bidLabel = source.getLevelLabel(index, true);
					long askSize = 0;
					long askCount = 0;
					String askLabel = "";
					if (isMatchedSize) {
						int count = findAskIndex(source, order_price);
						if (count != -1) {
							askSize = source.getLevelSize(count, false);
							askCount = source.getLevel(count, false).getCount();
							askLabel = source.getLevelLabel(count, false);
						}
					}
					upsertEntry(order_price, bidSize, bidCount, bidLabel, askSize, askCount, askLabel);
				}
				if (source.getLevelSize(index, false) > 0) {
					double order_price = source.getLevelPrice(index, false);
					long askSize = source.getLevelSize(index, false);
					long askCount = source.getLevel(index, false).getCount();
					String askLabel = source.getLevelLabel(index, false);
					long bidSize = 0;
					long bidCount = 0;
					String bidLabel = "";
					if (isMatchedSize) {
						int count = findBidIndex(source, order_price);
						if (count != -1) {
							bidSize = source.getLevelSize(count, true);
							bidCount = source.getLevel(count, true).getCount();
							bidLabel = source.getLevelLabel(count, true);
						}
					}
					upsertEntry(order_price, bidSize, bidCount, bidLabel, askSize, askCount, askLabel);
				}
			}


			// The quote price gets its own row even when no book level sits there.
			double spread = tableData.spread;
			if (!Double.isNaN(spread))
				addPriceLevel(spread);

			boolean doesFill = !Double.isNaN(bidMaxPrice) || !Double.isNaN(bidMinPrice) || !Double.isNaN(spread);
			boolean hasEntries = (tableData.levels.size() > 0);
			boolean isFillable = doesFill && hasEntries && settings.getFillGaps() && (book != null);

			// NaN ends are filled first with the quote price, then from each other. Example: no
			// ask, bid 100 and quote price 101 give the range 101 to 100.
			if (isFillable) {
				if (Double.isNaN(bidMinPrice))
					bidMinPrice = spread;
				if (Double.isNaN(bidMaxPrice))
					bidMaxPrice = spread;
				if (Double.isNaN(bidMinPrice))
					bidMinPrice = bidMaxPrice;
				if (Double.isNaN(bidMaxPrice))
					bidMaxPrice = bidMinPrice;
				fillGapsInTable(book, source, bidMinPrice, bidMaxPrice, settings.getGapLimit());
			}
			refreshPendingLevels();

		} else {
			// Insert-and-prune pass: keeps existing rows, blanks their sides and inserts rows for
			// book prices not yet listed.
			clearEntries();

			for (int index = 0; index < source.getLevelCount(); index++) {
				if (source.getLevelSize(index, true) > 0) {
					double order_price = source.getLevelPrice(index, true);
					long bidSize = source.getLevelSize(index, true);
					long bidCount = source.getLevel(index, true).getCount();
					String bidLabel = source.getLevelLabel(index, true);
					long askSize = 0;
					long askCount = 0;
					String askLabel = "";
					if (isMatchedSize) {
						int count = findAskIndex(source, order_price);
						if (count != -1) {
							askSize = source.getLevelSize(count, false);
							askCount = source.getLevel(count, false).getCount();
							askLabel = source.getLevelLabel(count, false);
						}
					}
					upsertEntry(order_price, bidSize, bidCount, bidLabel, askSize, askCount, askLabel);
				}
				if (source.getLevelSize(index, false) > 0) {
					double order_price = source.getLevelPrice(index, false);
					long askSize = source.getLevelSize(index, false);
					long askCount = source.getLevel(index, false).getCount();
					String askLabel = source.getLevelLabel(index, false);
					long bidSize = 0;
					long bidCount = 0;
					String bidLabel = "";
					if (isMatchedSize) {
						int count = findBidIndex(source, order_price);
						if (count != -1) {
							bidSize = source.getLevelSize(count, true);
							bidCount = source.getLevel(count, true).getCount();
							bidLabel = source.getLevelLabel(count, true);
						}
					}
					upsertEntry(order_price, bidSize, bidCount, bidLabel, askSize, askCount, askLabel);
				}
			}

			// Without gap filling, rows with no label on either side are removed unless they sit
			// at the quote price or an order price; index-- revisits the slot the next row slid
			// into.
			if (!settings.getFillGaps()) {
				for (int index = 0; index < tableData.levels.size(); index++) {
					QuoteEntry entry = (QuoteEntry) tableData.levels.get(index);
					if ((entry == null) || entry.hasBidLabel() || entry.hasAskLabel())
						continue;
					if ((book.compareValues(entry.getPrice(), tableData.spread) != 0) && indexOfLevel(entry.getPrice(), priceList) < 0) {
						tableData.levels.removeIdentity(entry);
						index--;
					}
				}
			}

			double spread = tableData.spread;
			if (!Double.isNaN(spread))
				addPriceLevel(spread);

			refreshPendingLevels();
		}
		// Row indices in the snapshot depend on the rows just built, so they are recomputed last.
		refreshSnapshot(true, false);
	}

	/**
	 * Asks the proxy for volume data only while volume or trades are shown.
	 */
	private void updateActive() {
		if ((bookProxy == null) || (proxyConfig == null))
			return;
		boolean active = settings.getShowVolume() || settings.getShowTrades();
		bookProxy.setActive(active);
	}

	/**
	 * Binary search over a sorted DoubleList, checking both ends first; -1 when absent, when a NaN
	 * is met, or when there is no contract.
	 */
	private int indexOfLevel(double price, DoubleList list) {
		Contract book = this.book;
		if (book == null)
			return -1;
		int minIndex = 0;
		int maxIndex = 0;
		int cursor = 0;
		if (list.size() == 0)
			return -1;
		minIndex = 0;
		maxIndex = list.size() - 1;

		if (book.compareValues(list.first(), price) == 0) {
			return minIndex;
		}
		if (book.compareValues(list.last(), price) == 0) {
			return maxIndex;
		}

		while (minIndex <= maxIndex) {
			cursor = (minIndex + maxIndex) >> 1;
			double entryPrice = list.get(cursor);
			if (Double.isNaN(entryPrice))
				return -1;
			int cmp = book.compareValues(entryPrice, price);
			if (cmp > 0) {
				maxIndex = cursor - 1;
			} else if (cmp < 0) {
				minIndex = cursor + 1;
			} else {
				return cursor;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds priceList from the working orders and asks for a full rebuild. Only orders that
	 * pass OrderEntryUtilities.isLimitType on their exchange value and PriceListUtil.isRestricted
	 * contribute.
	 */
	public void rebuildOrderPrices() {
		if (!FeatureGate.hasProAccount())
			return ;
		if (isReleased())
			return;
		Contract book = this.book;
		if (book == null)
			return;

		ObjectListView orders = dataSource.getOrderBook();
		DoubleList reference = null;
		if (orders != null) {
			for (int i = 0; i < orders.size(); i++) {
				CVSOrder order = (CVSOrder) orders.get(i);
				if ((order == null) || !OrderEntryUtilities.isLimitType(order.getExchange()) || !PriceListUtil.isRestricted(order))
					continue;
				double price = order.getPrice();
				if (reference == null) {
					reference = new DoubleList();
					reference.add(price);
				} else {
					// Insertion sort without duplicates. Example: list 10, 12 and price 11: j = 0
					// sets index 1, j = 1 compares lower and stops, so 11 goes to index 1; a price
					// of 12 hits an equal value, gets -1 and is skipped.
					int index = 0;
					for (int j = 0; j < reference.size(); j++) {
						int cmp = book.compareValues(price, reference.get(j));
						if (cmp == 0) {
							index = -1;
							break;
						} else if (cmp < 0) {
							index = j;
							break;
						} else {
							index = j + 1;
						}
					}
					if (index >= 0) {
						reference.insert(price, index);
					}
				}
			}
		}
		// The shared list is replaced under its lock; updating stays set after return so the next
		// applyBook does a full rebuild.
		if (reference != null) {
			synchronized (priceList) {
				priceList.clear();
				priceList.addAll(reference.getView());
			}
			reference.close();
			updating = true;
			eventQueue.markComplete();
		} else {
			// With no qualifying orders, a rebuild is requested only if the list actually had
			// prices to drop.
			boolean changed = false;
			synchronized (priceList) {
					if (priceList.size() > 0) {
						priceList.clear();
						changed = true;
					}
			}
			if (changed) {
				updating = true;
				eventQueue.markComplete();
			}
		}
	}

	/**
	 * Adds an empty row for each order price while orders are shown; existing rows keep their
	 * sides.
	 */
	private void refreshPendingLevels() {
		if (!FeatureGate.hasProAccount())
			return;
		if (isReleased())
			return;
		if (book == null)
			return;
		if ((priceList.size() != 0) && settings.getShowOrders()) {
			synchronized (priceList) {
				for (int index = 0; index < priceList.size(); index++) {
					addPriceLevel(priceList.get(index));
				}
			}
		}
	}

	/**
	 * refreshSnapshot fills the high field with the first non-NaN bid price of the book.
	 */
	public double getBidPrice() {
		return quoteData.high;
	}

	/**
	 * The low field is filled with the first non-NaN ask price.
	 */
	public double getAskPrice() {
		return quoteData.low;
	}

	/**
	 * The timestamp field holds the rounded "lssz" quote value from getLastSize.
	 */
	public long getBidTotal() {
		return quoteData.timestamp;
	}

	/**
	 * The average field holds the quote's "hg" value from readHigh.
	 */
	public double getAskTotal() {
		return quoteData.average;
	}

	/**
	 * The total field holds the quote's "lw" value from readLow.
	 */
	public double getLastPrice() {
		return quoteData.total;
	}

	/**
	 * bidDepth is the row index of the quote price, or -1.
	 */
	public int getBidRowIndex() {
		return quoteData.bidDepth;
	}

	/**
	 * askDepth is the row index of the first bid price (the high field), or -1.
	 */
	public int getAskRowIndex() {
		return quoteData.askDepth;
	}

	/**
	 * bidLevels is the row index of the first ask price (the low field), or -1.
	 */
	public int getLastRowIndex() {
		return quoteData.bidLevels;
	}

	/**
	 * Filled from bookProxy.getBidTotal and getAskTotal when the book side of the snapshot is
	 * refreshed.
	 */
	public long getBidSizeTotal() {
		return quoteData.bidVolume;
	}

	public long getAskSizeTotal() {
		return quoteData.askVolume;
	}

	/**
	 * Scans from the deepest level upward and returns the first non-NaN ask price; NaN when none
	 * exists or there is no proxy.
	 */
	private double lastAskPrice() {
		if (bookProxy == null)
			return Double.NaN;
		double delta = Double.NaN;
		for (int index = bookProxy.getLevelCount() - 1; index >= 0; index--) {
			delta = bookProxy.getLevelPrice(index, false);
			if (!Double.isNaN(delta))
				break;
		}
		return delta;
	}

	/**
	 * Bid-side counterpart of lastAskPrice.
	 */
	private double lastBidPrice() {
		if (bookProxy == null)
			return Double.NaN;
		double delta = Double.NaN;
		for (int index = bookProxy.getLevelCount() - 1; index >= 0; index--) {
			delta = bookProxy.getLevelPrice(index, true);
			if (!Double.isNaN(delta)) {
				break;
			}
		}
		return delta;
	}

	/**
	 * Scans from level 0 downward for the first non-NaN ask price.
	 */
	private double firstAskPrice() {
		if (bookProxy == null)
			return Double.NaN;
		double delta = Double.NaN;
		for (int index = 0; index < bookProxy.getLevelCount(); index++) {
			delta = bookProxy.getLevelPrice(index, false);
			if (!Double.isNaN(delta)) {
				break;
			}
		}
		return delta;
	}

	/**
	 * Bid-side counterpart of firstAskPrice.
	 */
	private double firstBidPrice() {
		if (bookProxy == null)
			return Double.NaN;
		double delta = Double.NaN;
		for (int index = 0; index < bookProxy.getLevelCount(); index++) {
			delta = bookProxy.getLevelPrice(index, true);
			if (!Double.isNaN(delta)) {
				break;
			}
		}
		return delta;
	}

	/**
	 * While trading, uses "ls" and falls back to "ps"; otherwise tries "st", then "ls", then "ps".
	 * NaN without a quote.
	 */
	private double getQuotePrice() {
		double retval = Double.NaN;
		QuoteModel quote = this.quote;
		if (quote != null) {
			if (quote.isTrading()) {
				retval = quote.getValueFor("ls");
				if (Double.isNaN(retval))
					retval = quote.getValueFor("ps");
			} else {
				retval = quote.getValueFor("st");
				if (Double.isNaN(retval))
					retval = quote.getValueFor("ls");
				if (Double.isNaN(retval))
					retval = quote.getValueFor("ps");
			}
		}
		return retval;
	}

	/**
	 * Averages the top ask and bid, e.g. 101 and 100 give 100.5; otherwise falls back to the ask,
	 * the bid, then "ls", "st" and "ps". Needs both a quote and a proxy, else NaN.
	 */
	private double getMidPrice() {
		QuoteModel quote = this.quote;
		DepthBookProxy proxy = bookProxy;
		if ((quote != null) && (proxy != null)) {
			double retval = Double.NaN;
			double ask = proxy.getLevelPrice(0, false);
			double bid = proxy.getLevelPrice(0, true);
			if (!Double.isNaN(ask) && !Double.isNaN(bid)) {
				retval = (ask + bid) / 2.0d;
			}
			if (Double.isNaN(retval))
				retval = ask;
			if (Double.isNaN(retval))
				retval = bid;
			if (Double.isNaN(retval))
				retval = quote.getValueFor("ls");
			if (Double.isNaN(retval))
				retval = quote.getValueFor("st");
			if (Double.isNaN(retval))
				retval = quote.getValueFor("ps");
			return retval;
		} else {
			return Double.NaN;
		}
	}

	/**
	 * 0 without a quote.
	 */
	private long getLastSize() {
		QuoteModel quote = this.quote;
		if (quote != null)
			return quote.getRoundedLong("lssz");
		return 0;
	}

	/**
	 * Linear scan from the top for the first row at the high price; indexOfLow scans from the
	 * bottom for the low price.
	 */
	private int indexOfHigh() {
		Contract book = this.book;
		if (book == null)
			return -1;
		double entry = tableData.high;
		if (!Double.isNaN(entry)) {
			for (int index = 0; index < tableData.levels.size(); index++) {
				QuoteEntry cursor = (QuoteEntry) tableData.levels.get(index);
				if ((cursor != null) && (book.compareValues(cursor.getPrice(), entry) == 0)) {
					return index;
				}
			}
		}
		return -1;
	}

	private int indexOfLow() {
		Contract book = this.book;
		if (book == null)
			return -1;
		double entry = tableData.low;
		if (!Double.isNaN(entry)) {
			for (int index = tableData.levels.size() - 1; index >= 0; index--) {
				QuoteEntry cursor = (QuoteEntry) tableData.levels.get(index);
				if ((cursor != null) && (book.compareValues(cursor.getPrice(), entry) == 0)) {
					return index;
				}
			}
		}
		return -1;
	}

	/**
	 * Finds the row at the close field, the deepest bid price.
	 */
	private int indexOfClose() {
		Contract book = this.book;
		if (book == null)
			return -1;
		double entry = tableData.close;
		if (!Double.isNaN(entry)) {
			for (int index = 0; index < tableData.levels.size(); index++) {
				QuoteEntry cursor = (QuoteEntry) tableData.levels.get(index);
				if ((cursor != null) && (book.compareValues(cursor.getPrice(), entry) == 0)) {
					return index;
				}
			}
		}
		return -1;
	}

	/**
	 * Finds the row at the last field, the deepest ask price, scanning from the bottom.
	 */
	private int indexOfLast() {
		Contract book = this.book;
		if (book == null)
			return -1;
		double entry = tableData.last;
		if (!Double.isNaN(entry)) {
			for (int index = tableData.levels.size() - 1; index >= 0; index--) {
				QuoteEntry cursor = (QuoteEntry) tableData.levels.get(index);
				if ((cursor != null) && (book.compareValues(cursor.getPrice(), entry) == 0)) {
					return index;
				}
			}
		}
		return -1;
	}

	/**
	 * Uses the binary search, so it relies on rows staying sorted.
	 */
	private int indexOfSpread() {
		if (book == null)
			return -1;
		int index = -1;
		double price = tableData.spread;
		if (!Double.isNaN(price))
			index = indexOfEntry(price, tableData.levels);
		return index;
	}

	/**
	 * Any exception from the quote is swallowed and leaves NaN; readLow does the same for "lw".
	 */
	private double readHigh() {
		double value = Double.NaN;
		try {
			QuoteModel quote = this.quote;
			if (quote != null)
				value = quote.getValueFor("hg");
		} catch(Throwable e) {
		}
		return value;
	}

	private double readLow() {
		double value = Double.NaN;
		try {
			QuoteModel quote = this.quote;
			if (quote != null)
				value = quote.getValueFor("lw");
		} catch(Throwable e) {
		}
		return value;
	}

	/**
	 * Row index of the "hg" value; indexOfTotal does the same for the "lw" value.
	 */
	private int indexOfAverage() {
		if (book == null)
			return -1;
		int index = -1;
		double price = tableData.average;
		if (!Double.isNaN(price))
			index = indexOfEntry(price, tableData.levels);
		return index;
	}

	private int indexOfTotal() {
		if (book == null)
			return -1;
		int index = -1;
		double price = tableData.total;
		if (!Double.isNaN(price))
			index = indexOfEntry(price, tableData.levels);
		return index;
	}

	private boolean hasLiveData() {
		return true && true;
	}

	/**
	 * updateMarket refreshes book-derived prices and their row indices; updateQuote refreshes
	 * quote-derived values. The mid price and the indices of the quote price, "hg" and "lw" rows
	 * are recomputed on every call, after the prices they look up.
	 */
	private void refreshSnapshot(boolean updateMarket, boolean updateQuote) {
		if (updateMarket) {
			tableData.low = firstAskPrice();
			tableData.high = firstBidPrice();
			tableData.askDepth = indexOfHigh();
			tableData.bidLevels = indexOfLow();
			tableData.askLevels = indexOfClose();
			tableData.tradeCount = indexOfLast();
			if (bookProxy != null) {
				tableData.bidVolume = bookProxy.getBidTotal();
				tableData.askVolume = bookProxy.getAskTotal();
			}
		}
		if (updateQuote) {
			tableData.spread = getQuotePrice();
			tableData.timestamp = getLastSize();
			tableData.average = readHigh();
			tableData.total = readLow();
			tableData.flag = hasLiveData();
		}
		tableData.bestBid = getMidPrice();
		tableData.bidCount = indexOfAverage();
		tableData.askCount = indexOfTotal();
		tableData.bidDepth = indexOfSpread();
	}

	/**
	 * startUpdates invalidates quoteData and stopUpdates ends its sync.
	 */
	public void startUpdates() {
		quoteData.invalidate();
	}
	
	public void stopUpdates() {
		quoteData.onSyncEnd();
	}

	/**
	 * Rebuilds rows only when the quote price moved, since the quote price has its own row and
	 * governs pruning.
	 */
	private void processQuoteUpdate() {
		if (isReleased())
			return;
		synchronized (tableData) {
			tableData.onSyncStart();
			try {
				boolean spreadChanged;
				double spread = tableData.spread;
				refreshSnapshot(false, true);
				// With a quote, prices compare through its underlying contract; without one
				// Double.compare treats two NaNs as equal, so NaN to NaN is no change.
				spreadChanged = (quote != null) ? (quote.getUnderlying().compareValues(spread, tableData.spread) != 0) : (Double.compare(spread, tableData.spread) != 0);
				if (spreadChanged) {
					DepthBookProxy proxy = bookProxy;
					if (proxy != null)
						applyBook(proxy);
				}
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "quote updated");
			}
			tableData.validate();
		}
		// Read by setEnabled when turning the flag off.
		if (enabled) {
			pendingUpdate = true;
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Enabling drops any pending flag; disabling with one pending flushes it through
	 * eventQueue.markComplete.
	 */
	public void setEnabled(boolean value) {
		enabled = value;
		if (enabled) {
			pendingUpdate = false;
		} else if (pendingUpdate) {
			pendingUpdate = false;
			eventQueue.markComplete();
		}
	}

	/**
	 * setPriority ignores null and an unchanged value, and forwards a new one to the proxy as its
	 * zone.
	 */
	private DrawLayer priority = DrawLayer.FORE;
	public void setPriority(DrawLayer sink) {
		if ((sink == null) || (priority == sink))
			return;
		priority = sink;
		if (bookProxy != null) {
			bookProxy.setZone(sink);
		}
	}

	/**
	 * Binary search that assumes ask prices rise with level index; level 0 is tested first.
	 * Returns -1 when absent, with no levels, or with no contract.
	 */
	private int findAskIndex(DepthBookProxy source, double order_price) {
		int levelsSize = source.getLevelCount();
		if ((levelsSize == 0) || (book == null))
			return -1;

		double first = source.getLevelPrice(0, false);
		if (book.compareValues(first, order_price) == 0)
			return 0;

		int left  = 0;
		int right = levelsSize - 1;
		int mid   = 0;

		while (left <= right) {
			mid = left + (right - left) / 2;
			double mid_price = source.getLevelPrice(mid, false);
			int delta = book.compareValues(order_price, mid_price);
			if (delta < 0) {
				right = mid - 1;
			} else if (delta > 0) {
				left = mid + 1;
			} else {
				return mid;
			}
		}

		return -1;
	}

	/**
	 * Assumes bid prices fall with level index, so the comparison directions are reversed from
	 * findAskIndex.
	 */
	private int findBidIndex(DepthBookProxy source, double order_price) {
		int levelsSize = source.getLevelCount();
		if ((levelsSize == 0) || (book == null))
			return -1;

		double first = source.getLevelPrice(0, true);
		if (book.compareValues(order_price, first) == 0)
			return 0;
		int left  = 0;
		int right = levelsSize - 1;
		int mid   = 0;

		while (left <= right) {
			mid = left + (right - left) / 2;
			double mid_price = source.getLevelPrice(mid, true);
			int delta = book.compareValues(order_price, mid_price);
			if (delta < 0) {
				left = mid + 1;
			} else if (delta > 0) {
				right = mid - 1;
			} else {
				return mid;
			}
		}
		return -1;
	}

	/**
	 * startRefresh disables the transfer task and stopRefresh enables it again.
	 */
	public void startRefresh() {
		refreshTask.disable();
	}

	public void stopRefresh() {
		refreshTask.enable();
	}

	/**
	 * Same steps as processQuoteUpdate, reported under a different tag.
	 */
	@Override
	public void onLevelsChanged() {
		if (isReleased())
			return;
		synchronized (tableData) {
			tableData.onSyncStart();
			try {
				boolean spreadChanged;
				double spread = tableData.spread;
				refreshSnapshot(false, true);
				spreadChanged = (quote != null) ? (quote.getUnderlying().compareValues(spread, tableData.spread) != 0) : (Double.compare(spread, tableData.spread) != 0);
				if (spreadChanged) {
					DepthBookProxy proxy = bookProxy;
					if (proxy != null) {
						applyBook(proxy);
					}
				}
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "PL - event: quote updated");
			}
			tableData.validate();
		}
		if (enabled) {
			pendingUpdate = true;
		}
	}

	/**
	 * Rebuilds the rows on every book update; errors inside the lock are reported and validate
	 * still runs.
	 */
	@Override
	public void onUpdated() {
		try {
			DepthBookProxy proxy = bookProxy;
			if ((proxy == null) || isReleased())
				return;
			synchronized (tableData) {
				tableData.onSyncStart();
				try {
					applyBook(proxy);
				} catch (Throwable e) {
					ErrorReporter.report(e, getClass(), "PL - event: table data updated", true);
				}
				tableData.validate();
			}
			if (enabled) {
				pendingUpdate = true;
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL - event: book updated");
		}
	}

	/**
	 * Wrapping onUpdated in updating forces the full rebuild branch and resets the flag
	 * afterwards.
	 */
	@Override
	public void onComplete() {
		updating = true;
		onUpdated();
		updating = false;
	}

	/**
	 * Turning enabled off lets the next applyBook insert and remove rows again.
	 */
	@Override
	public void onBookStart() {
		enabled = false;
	}

	/**
	 * Same rule as updateActive, with errors reported instead of thrown.
	 */
	@Override
	public void refreshVolume() {
		try {
			DepthBookProxy proxy = bookProxy;
			LadderSettings settings = this.settings;
			if ((proxy == null) || (settings == null))
				return;
			boolean active = settings.getShowVolume() || settings.getShowTrades();
			proxy.setActive(active);
		}catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL - request prices set enablement");
		}
	}

	/**
	 * Rekeys the proxy from the current book type and depth settings.
	 */
	@Override
	public void refreshDepth() {
		try {
			DepthBookProxy proxy = bookProxy;
			LadderSettings settings = this.settings;
			if ((proxy == null) || (settings == null))
				return;
			proxy.setKey(new BookKey(settings.getBookType(), settings.getLimitDepth(), settings.getDepthLimit()));
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PL - request book reconfigure");
		}
	}

	@Override
	public void commit() {
		refreshListeners();
	}

	@Override
	public void notifyBestBidChanged(double minWidth, double maxWidth) {
		notifyResize(minWidth, maxWidth);
	}

	/**
	 * Refreshes only the book-derived snapshot fields; rows are untouched.
	 */
	@Override
	public void onBookReady() {
		refreshSnapshot(true, false);
	}

	/**
	 * Adds empty rows on a one-tick grid around the midpoint of the given prices; existing rows
	 * keep their data.
	 */
	private void fillGapsInTable(Contract book, DepthBookProxy source, double bidMinPrice, double bidMaxPrice, int gapLimit) {
		try {
			final TickSizeResolver resolver = TickSizeResolver.getInstance();
			if (resolver.hasTickKey(book)) {
				// Adds centerTicks rows on each side of the rounded mid. Example: gap limit 10 and
				// 6 levels give 8 per side, 17 rows in all.
				int centerTicks = (gapLimit + source.getLevelCount()) >> 1;
				double midPrice = PriceTicks.roundToTick(book, (bidMinPrice + bidMaxPrice) / 2d);
				addPriceLevel(midPrice);
				double downPrice = midPrice;
				for (int i = 0; i < centerTicks; i++) {
					downPrice = PriceTicks.subtractTicks(book, downPrice, 1);
					addPriceLevel(downPrice);
				}
				double upPrice = midPrice;
				for (int j = 0; j < centerTicks; j++) {
					upPrice = PriceTicks.addTicks(book, upPrice, 1);
					addPriceLevel(upPrice);
				}
			} else {
				// Works in whole-tick units instead. Example: tick 0.25, ask 100.5 and bid 100
				// give units 402 and 400, mid 401; gap limit 10 and 6 levels give midIndex 8, so
				// units 393 to 410, prices 98.25 to 102.5, one more above than below.
				double tickSize = book.getTickSize();
				int halfHigh = (int) Math.round(bidMinPrice / tickSize);
				int halfLow = (int)Math.round(bidMaxPrice / tickSize);
				int midIndex = (gapLimit + source.getLevelCount()) >> 1;
				int mid = (halfHigh + halfLow) >> 1;
				halfHigh = mid - midIndex;
				halfLow = mid + midIndex + 1;
				for (long index = halfHigh; index <= halfLow; index++) {
					double delta = index * tickSize;
					addPriceLevel(delta);
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DoM - fill the gaps in the table data based on the book proxy");
		}
	}
}
