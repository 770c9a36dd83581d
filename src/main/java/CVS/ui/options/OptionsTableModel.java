/*
 * Backs one side, calls or puts, of an option chain table, where each row is a strike taken from
 * the view's strikes model and each cell's text comes from that strike's quote, the what-if page
 * or the cached greeks. refreshData swaps in a new map from strike to SyncAdapter wrappers and a
 * new GreeksCache, detaching this model as quote listener from the old quotes before attaching it
 * to the new ones; quote updates then reach the highlight updater through onUnderlyingUpdated.
 * refreshOrderEntry builds per-strike graphics for orders, positions and profit, kept in
 * side-specific hashtables that getCell serves. setIndexes enables the wrappers of rows in the
 * visible range, the mode field limits most repaints to the FORE layer, and table events fired off
 * the Swing event thread are re-posted to it.
 */
package CVS.ui.options;

import static CVS.ui.options.OptionColumn.*;

import CVS.GeneralSettings;
import CVS.Provisioning;
import CVS.cache.ContractCode;
import CVS.cache.TextLayer;
import CVS.tooltip.BidAskEstimator;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.contract.OptionType;
import CVS.contract.TimeBasis;
import CVS.test.InstanceMonitor;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.G.greeks.Greek2;
import CVS.G.greeks.OptionGreeks;
import CVS.G.greeks.PricingModel;
import CVS.order.TradingMode;
import CVS.whatif.GreeksModel;
import CVS.whatif.WhatIfPage;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry3.CellLookup;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.orderentry3.GraphicalProfitLoss;
import CVS.order.tooltip.TooltipSettings;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import app.order.text.OrderStatusHelper;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Color;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;

/**
 * Extends IndexedSelection, whose index and count pair setIndexes overrides to follow the visible
 * row range; the interfaces let the model receive quote updates and hand graphics cells to the
 * renderer.
 */
public class OptionsTableModel 
	extends IndexedSelection
	implements SyntheticQuoteListener, CellLookup, TableModelListener
{	
	/**
	 * Set by beginUpdate and cleared by endUpdate, which then fires one full data-changed event
	 * for the whole batch.
	 */
	boolean updating = false;
	
	/**
	 * Registered with its listener in the constructor and unregistered in dispose; also receives
	 * custom volatility edits from setValueAt and is read back per strike in refreshData.
	 */
	private ContractVolatility quoteSource;
	/**
	 * Receives custom days edits from setValueAt; refreshData reads each strike's stored value
	 * back from it.
	 */
	private GreeksSeries theoreticalSource = null;
	private VolatilityListener quoteListener;
	private CustomColumnListener theoreticalListener;
	
	/**
	 * Shared by every GraphicalOrder, GraphicalPosition and GraphicalProfitLoss this model
	 * creates.
	 */
	private ColorSettings graphicStyle = new ColorSettings();
	private TooltipSettings graphicFactory = new TooltipSettings();
	/**
	 * Maps a strike ContractCode to a GraphicalItemCollection whose items are, by index, the order
	 * graphic (0), the position (1) and the profit/loss (2); refreshOrderEntry picks the call or
	 * put table by side.
	 */
	private NullSafeHashtable callGraphics;
	private NullSafeHashtable putGraphics;
	/**
	 * Strikes whose NetPosition was last painted, with that position as value; a row present here
	 * can take the cheaper profit-only update in refreshOrderEntry.
	 */
	private NullSafeHashtable callTrades;
	private NullSafeHashtable putTrades;
	/**
	 * Per strike, the Money taken from the instrument's currency whose amount serves as the profit
	 * multiplier in refreshOrderEntry.
	 */
	private NullSafeHashtable callEstimates;
	private NullSafeHashtable putEstimates;
	/**
	 * Per strike, the profit Money last shown; refreshOrderEntry updates it in place so the
	 * profit/loss graphic holding the same object changes with it.
	 */
	private NullSafeHashtable callPrices;
	private NullSafeHashtable putPrices;
	
	/**
	 * Taken from the view's settings; supplies highlight colors and the "Color_Traded_Strikes"
	 * flag, and resolveContract returns null while it is null.
	 */
	private TablesManager preferences;
	
	/**
	 * Guards column rebuilds, data refresh and clear, and row or order refreshes, so a column
	 * rebuild never interleaves with a data swap.
	 */
	private Object lock = new Object();
	private ModelColumnModel columnModel = null;
	/**
	 * Read once at construction; later provisioning changes do not affect this instance. It gates
	 * both showing and editing the custom columns.
	 */
	private boolean customColumnsEnabled;

	/**
	 * Replaced as a whole by refreshData and set to null by clearData and dispose; readers copy
	 * the reference into a local first so one lookup works on a single map even if it is swapped
	 * meanwhile.
	 */
	private Hashtable quotesByStrike = null;// strike -> SyncAdapter
	/**
	 * Null until the first refreshData and again after dispose; the checked getters then answer
	 * null or NaN.
	 */
	GreeksCache greeksData = null;
	/**
	 * Only the FORE layer triggers repaints and highlight updates; setMode also pushes the layer
	 * to every wrapper and to the estimator.
	 */
	private TextLayer mode;
	private HighlightController rowCache;
	private HighlightColors scheduler;
	private OptionsHighlightUpdater updater;
	private RowCellStyler popupHandler;
	private BidAskEstimator orderEntryManager;
	OptionsView chain;
	private StrikesOEColorsController colorRegistry;
	/**
	 * Fixed at construction; every greeks lookup, graphics table choice and refresh filter depends
	 * on it.
	 */
	SeriesKind side;
	/**
	 * Makes dispose run once and makes late quote callbacks and order-entry refreshes return
	 * early.
	 */
	private boolean disposed;
	private TimeBasis timestampFormat;
	/**
	 * Appends " ( size )" to bid, ask and last cells when true; changed only through
	 * applyBidAskSettings.
	 */
	private boolean showSizes;
	/**
	 * Mirrors into the estimator through setActive whenever applyEstimationSettings changes it.
	 */
	private boolean estimationsEnabled;	// Global pref for bid/ask estimations
		
	/**
	 * Registers this model with both sources at once, so each instance must be disposed to remove
	 * those registrations.
	 */
	public OptionsTableModel(SeriesKind side, OptionsView c, ContractVolatility cl, GreeksSeries gl)
	{
		// Paired with the release report in finalize, so the monitor can count live instances.
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
	
		disposed = false;
		customColumnsEnabled = Provisioning.getInstance().hasFeature(6917529027641082368L);
		quoteListener = new VolatilityListener(this);
		quoteSource = cl;
		quoteSource.addListener(quoteListener);
		
		theoreticalListener = new CustomColumnListener(this);
		theoreticalSource = gl;
		theoreticalSource.addListener(theoreticalListener);
		this.chain = c;
		
		preferences = c.getSettings();
		
		columnModel = new ModelColumnModel();
		this.side = side;
		// Starts empty rather than null, so lookups before the first refreshData simply find
		// nothing.
		quotesByStrike = new Hashtable(0);

		callGraphics = new NullSafeHashtable();
		putGraphics = new NullSafeHashtable();
		callTrades = new NullSafeHashtable();
		putTrades = new NullSafeHashtable();
		callEstimates = new NullSafeHashtable();
		putEstimates = new NullSafeHashtable();
		callPrices = new NullSafeHashtable();
		putPrices = new NullSafeHashtable();

		greeksData = null;

		// The colors are built from the view's preferences before the controller and updater that
		// use them are created.
		scheduler = new HighlightColors(preferences.getProperties());
		rowCache  = new HighlightController(this, scheduler);		
		scheduler.initColors();
		updater = new OptionsHighlightUpdater(rowCache, columnModel);

		popupHandler  = new RowCellStyler(this);
		timestampFormat = GeneralSettings.getInstance().getTimestampMode();
		
		// Default until applyBidAskSettings reads the user's setting.
		showSizes = true;	//default = show Sizes in Bid, Ask, Trade cell
		// FORE from the start, so the first refreshData resets highlights and fires a data-changed
		// event.
		mode = TextLayer.FORE;
		
		estimationsEnabled = false;
		// The estimator is tagged by side and starts inactive until applyEstimationSettings turns
		// it on.
		orderEntryManager = new BidAskEstimator((side == SeriesKind.Call ? "AO-CALL": "AO-PUT"));
		orderEntryManager.setActive(estimationsEnabled);
		colorRegistry = new StrikesOEColorsController();
	}
	
	/**
	 * Safe to call twice because of the disposed flag. Listeners are removed first, then clearData
	 * detaches from every quote; afterwards chain is null, so getRowCount returns 0 and the
	 * chain-checked lookups return null.
	 */
	public void dispose()
	{
		if (disposed) return;
		
		disposed = true;

		quoteSource.removeListener(quoteListener);
		quoteSource = null;
		
		theoreticalSource.removeListener(theoreticalListener);
		theoreticalSource = null;
		if(colorRegistry != null)
			colorRegistry.release();
		clearData();
		updater.release();
		rowCache.release();
		popupHandler.release();
		
		chain = null;		
		quotesByStrike = null;

		greeksData = null;
		
		orderEntryManager.release();
		// Freezes the column model last, after all helpers that might still touch columns are
		// released.
		columnModel.freeze();
		scheduler.release();		
	}
	
	/**
	 * Reports release to the instance monitor before the normal finalization.
	 */
	@Override
	protected void finalize() throws Throwable 
	{
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
		super.finalize();	
	}
	
	public OptionsView getChain() {
		return chain;
	}
	
	public SeriesKind getSide() {
		return side;
	}

	/**
	 * Looks up the side's greeks for the row's strike and returns their volatility percent text;
	 * null when the model is disposed, the row has no strike, no greeks cache is loaded or the
	 * strike has no greeks.
	 */
	public String getTheoreticalText(int row)
	{
		if(chain == null)
			return null;
		
		ContractCode code = chain.getStrikesModel().getStrikeAt(row);
		
		if (code == null || greeksData == null)	return null;
		
		OptionGreeks g = greeksData.getGreeks(code, side == SeriesKind.Put);
		if(g == null)
			return null;
		return g.getVolatilityPercentText();
	}
	
	/**
	 * Same lookup as getTheoreticalText but returns the variation value, with NaN standing for no
	 * strike, no cache or no greeks.
	 */
	public double getTheoreticalValue(int row)
	{
		ContractCode code = chain.getStrikesModel().getStrikeAt(row);
		
		if (code == null || greeksData == null)	return Double.NaN;
		
		OptionGreeks g = greeksData.getGreeks(code, side == SeriesKind.Put);
		if(g == null)
			return Double.NaN;
		return g.getVariation();
	}
	
	/**
	 * Returns the what-if page's trend for one greek column; Moneyness.LEVEL when there is no
	 * what-if page, no matching what-if quote for this side, or the column is not one of the eight
	 * handled here.
	 */
	public Moneyness getGreekLevel(ContractCode code, OptionColumn field)
	{
		WhatIfPage w = this.chain.getWhatIfPage();
		GreeksModel r = w == null ? null : w.findQuote(code, side == SeriesKind.Put ? OptionType.P : OptionType.C);
		if (r == null)
			return Moneyness.LEVEL;
			
		if(field == DELTA_COLUMN)
		{
			Moneyness m = r.getDeltaTrend();
			return m; 
		}
		
		if(field == GAMMA_COLUMN)
			return r.getGammaTrend();			
		
		if(field == RHO_COLUMN)
			return r.getRhoTrend();
		
		if(field == THETA_COLUMN)
			return r.getThetaTrend();
		
		if(field == VEGA_COLUMN)
			return r.getVegaTrend(); 
			
		if(field == FAIR_VALUE_COLUMN)
			return r.getFairValueTrend();
			
		if(field == VOLATILITY_COLUMN)
		{
			Moneyness m = r.getVolatilityTrend();
			return m;
		} 
		if(field == NR_OF_DAYS_TO_EXPIRATION_COLUMN)
		{
			Moneyness m = r.getDaysTrend();
			return m;
		}
		return Moneyness.LEVEL;
	}
	
	
	@Override
	public int getColumnCount() {
		return columnModel.getColumnCount();
	}
	
	/**
	 * Resolves row to strike, column to ItemRef, strike to SyncAdapter and then to QuoteModel; any
	 * missing link gives null, an empty cell. Any Throwable in the lookups also gives null, so
	 * rendering never sees an exception from here.
	 */
	@Override
	public Object getValueAt(int row, int col)
	{
		try
        {
			ContractCode code = chain.getStrikesModel().getStrikeAt(row);
			if (code == null) return null;
			
			if(col >= columnModel.getColumnCount()) return null;
			ItemRef column = columnModel.getColumnKeyAt(col);
	
			Hashtable v = quotesByStrike;
			SyncAdapter quoteElement = v == null ? null  : (SyncAdapter)v.get(code);
			QuoteModel q = (quoteElement == null ? null : quoteElement.getContract());
			if(q == null)
				return null; // empty cell in table
			
			String columnField = column.getParentName();
			OptionColumn columnType = column.getParent();
			String ret = null;
			// The expiry and days branches have their own catch, so a failure in the series day
			// counts yields an empty cell just for these columns.
			try 
			{
				if (columnType == EXPIRATION_DATE_COLUMN)
					return q.getExpiry().getDateString();
				else if (columnType == NR_OF_DAYS_TO_EXPIRATION_COLUMN)
				{
					boolean isPut = side == SeriesKind.Put;
					
					// A what-if result, when present, wins over every computed day count.
					WhatIfPage w = this.chain.getWhatIfPage();
					GreeksModel r = w == null ? null : w.findQuote(code, isPut ? OptionType.P : OptionType.C);
					if (r != null)
						return r.getDaysText();
						
					double days = 0;
					
					// The three chain flags pick one of six counts: dynamic with weekends gives
					// calendarAdjustedDays or businessDays, dynamic without gives
					// tradingDaysExcludingBreaks or tradingDaysWithBreaks, static gives
					// daysToExpiryNow or getDaysUntilClose, each depending on calendarDays.
					boolean dynamicDayCount = this.chain.isDynamicTimeDecay();
					boolean calendarDays = this.chain.isCalendarDayGreeks();
					boolean includeWeekends = this.chain.isIgnoreSuspendResume();
			
					if(dynamicDayCount)
					{
						if(includeWeekends)
							days = (calendarDays ? q.getSeries().calendarAdjustedDays() : q.getSeries().businessDays());
						else days = (calendarDays ? q.getSeries().tradingDaysExcludingBreaks() : q.getSeries().tradingDaysWithBreaks());
					}else{
						days = (calendarDays ? q.getSeries().daysToExpiryNow() : q.getDaysUntilClose());
					}
					
					// Integer.MAX_VALUE coming back from the series is shown as an empty cell
					// instead of a huge number.
					if (days == java.lang.Integer.MAX_VALUE)
						return null;
											
					// Dynamic counts keep two decimals, static ones whole days: 12.3456 becomes
					// round(1234.56)=1235, so "12.35"; a static 12.6 becomes "13".
					if(dynamicDayCount)
						return "" + (Math.round(days * 100) / 100.0);
					else return "" + Math.round(days);
				}
			}catch (Throwable e)
			{
				return null;
			}
			
            // The greek columns below share one rule: a what-if page result first, otherwise the
            // side's entry in greeksData.
            boolean isPut = side == SeriesKind.Put;
			WhatIfPage w = this.chain.getWhatIfPage();
            if(columnType == VOLATILITY_COLUMN)
            {
				GreeksModel r = w == null ? null : w.findQuote(code, isPut ? OptionType.P : OptionType.C);
				if (r != null)
	            	return r.getVolatilityText();
				OptionGreeks greeks = greeksData.getGreeks(code, isPut);
				return greeks == null ? null : greeks.getVolatilityText();
            }
            else if(columnType == VOLATILITY_CUSTOM_COLUMN)
            {
				// Custom columns read only greeksData, never the what-if page, and stay empty
				// unless the feature is enabled.
				if (!customColumnsEnabled) return null;
				OptionGreeks greeks = greeksData.getGreeks(code, isPut);
				return greeks == null ? null : greeks.getCustomVolatilityFormatted();
            }
            else if(columnType == NR_OF_DAYS_TO_EXPIRATION_CUSTOM_COLUMN)
            {
				if (!customColumnsEnabled) return null;
				OptionGreeks greeks = greeksData.getGreeks(code, isPut);
				return greeks == null ? null : greeks.getCustomDaysText();
            }
            else if(columnType == DELTA_COLUMN)
            {
				GreeksModel r = w == null ? null : w.findQuote(code, isPut ? OptionType.P : OptionType.C);
				if (r != null)
		            return r.getDeltaText();
				
				OptionGreeks greeks = greeksData.getGreeks(code, isPut);
				return greeks == null ? null : greeks.getDeltaText();
            }
            else if(columnType == GAMMA_COLUMN)
            {
				GreeksModel r = w == null ? null : w.findQuote(code, isPut ? OptionType.P : OptionType.C);
				if (r != null)
		            return r.getGammaText();

				OptionGreeks greeks = greeksData.getGreeks(code, isPut);
				return greeks == null ? null : greeks.getGammaText();
            }
            else if(columnType == VEGA_COLUMN)
            {
				GreeksModel r = w == null ? null : w.findQuote(code, isPut ? OptionType.P : OptionType.C);
				if (r != null)
		            return r.getVegaText();

				OptionGreeks greeks = greeksData.getGreeks(code, isPut);
				return greeks == null ? null : greeks.getVegaText();
            }
            else if(columnType == THETA_COLUMN)
            {
				GreeksModel r = w == null ? null : w.findQuote(code, isPut ? OptionType.P : OptionType.C);
				if (r != null)
		            return r.getThetaText();

				OptionGreeks greeks = greeksData.getGreeks(code, isPut);
				return greeks == null ? null : greeks.getThetaText();
            }
            else if(columnType == RHO_COLUMN)
            {
				GreeksModel r = w == null ? null : w.findQuote(code, isPut ? OptionType.P : OptionType.C);
				if (r != null)
		            return r.getRhoText();

				OptionGreeks greeks = greeksData.getGreeks(code, isPut);
				return greeks == null ? null : greeks.getRhoText();
            }
            else if(columnType == FAIR_VALUE_COLUMN)
            {
				GreeksModel r = w == null ? null : w.findQuote(code, isPut ? OptionType.P : OptionType.C);
				if (r != null)
		            return r.getFairValueText();

				OptionGreeks greeks = greeksData.getGreeks(code, isPut);
				return greeks == null ? null : greeks.getFairValueText();
            }
            else if(columnType == FAIR_VALUE_CUSTOM_COLUMN)
            {
				if (!customColumnsEnabled) return null;
				OptionGreeks greeks = greeksData.getGreeks(code, isPut);
				return greeks == null ? null : greeks.getCustomFairValueText();
            }
            else if(columnType == VARIANCE_COLUMN  )
            {
			  if (!customColumnsEnabled) return null;
			  OptionGreeks greeks = greeksData.getGreeks(code, isPut);
			  return greeks == null ? null : greeks.getVariationText();		  
            } 
            else if(columnType == MONETARY_VALUE_COLUMN)
            {
            	// Takes the first non-NaN of "ls", "st" and "ps" and multiplies it by the
            	// underlying currency's amount; with a price of 2.5 and an amount of 100 the cell
            	// shows 250 formatted by that Money.
            	double last_settle = q.getValueFor("ls");
            	if(Double.isNaN(last_settle))
            		last_settle = q.getValueFor("st");
            	if(Double.isNaN(last_settle))
            		last_settle = q.getValueFor("ps");
            		
            	if(Double.isNaN(last_settle)) 
            		return null;

				Money stx = q.getUnderlying().getCurrency();
            	double value = last_settle * stx.getAmount();
                return stx.format(value);
            }            
			else if(columnType == VOLUME_COLUMN)
			{
				// Zero or negative volume leaves the cell empty rather than showing 0; open
				// interest below follows the same rule.
				long vol = q.getRoundedLong("vl");
				return (vol > 0 ? Long.toString(vol) : null);				
			}
			else if(columnType == OPEN_INTEREST_COLUMN)
			{
				long oi = q.getRoundedLong("oi");
				return (oi > 0 ? Long.toString(oi) : null);
			}
            else if (columnType == TIMESTAMP_COLUMN) {
            	return q.getFormattedTimestampIn("lsts", timestampFormat);
            } 
            else if (columnType == ASK_COLUMN) {
                // With sizes on, a price "1.25" and an ask size 10 give "1.25 ( 10 )"; no size is
                // added to an empty price text or when the size is not positive.
                ret = quoteElement.getFormattedPrice("ak");
                if (showSizes) {
                    long sz = q.getRoundedLong("aksz");
                    if (sz > 0 && ret.length() > 0) {
                        ret += " ( " + Long.toString(sz) + " )";
                    }
                }
                return ret;
            } 
			else if(columnType == ASK_SIZE_COLUMN)
			{
				long sz = q.getRoundedLong("aksz");
				return (sz > 0 ? Long.toString(sz) : null);
			}
            else if (columnType == BID_COLUMN) {
                ret = quoteElement.getFormattedPrice("bd");
                if (showSizes) {
                    long sz = q.getRoundedLong("bdsz");
                    if (sz > 0 && ret.length() > 0) {
                        ret += " ( " + sz + " )";
                    }
                }
                return ret;
            }
			else if(columnType == BID_SIZE_COLUMN)
			{
				long sz = q.getRoundedLong("bdsz");
				return (sz > 0 ? Long.toString(sz) : null);
			}
			else if(columnType == BID_ASK_AVERAGE_COLUMN)
			{
				// Needs both sides; otherwise ret stays null and the cell is empty. Bid 1.20 and
				// ask 1.30 give 1.25, formatted with the quote's decimals unless decimal mode
				// supplies the underlying's natural format instead.
				double ask = quoteElement.resolveValue("ak");
				double bid = quoteElement.resolveValue("bd");
				if (!Double.isNaN(ask) && !Double.isNaN(bid))
				{
					double average = (ask + bid) / 2.0;
					char format = quoteElement.getPriceDecimals();
					if (PriceConverter.isDecimal())
					{
						char natural = PriceConverter.getPriceFormatChar(quoteElement.getUnderlying());
						if (format != natural)
							format = natural;
					}
					ret = PriceConverter.formatValue(average, format);
				}
			}
			else if(columnType == NET_CHANGE_PERCENT_COLUMN)
			{
				double pnc = q.getNumber("pnc");
				// Zero and NaN give an empty string rather than null.
				if (!Double.isNaN(pnc) && pnc != 0)
				{
					// Adding 0.005 and keeping four characters (five with a minus sign) rounds the
					// value. For example, 1.234 becomes 1.239 and is cut to "1.23".
					ret = (pnc > 0 ? Double.toString(pnc + 0.005) // rounding
						 		: Double.toString(pnc - 0.005));
					ret = ret.substring(0, Math.min(ret.length(), pnc > 0 ? 4 : 5));
					return ret + " %";
				}
				else return "";
			}
			else if(columnType == LAST_COLUMN)
			{
				// Uses the first non-NaN of "ls", "st" and "ps"; only the "ps" fallback is marked
				// with " P", and perpetual underlyings get " D".
				String perpetual = "";
				
				if(q.getUnderlying().isPerpetual())					
					perpetual = " D";
					
				if(!Double.isNaN(q.getValueFor("ls")))
					ret = PriceConverter.formatQuotePrice("ls", q);
				else if(!Double.isNaN(q.getValueFor("st")))
					ret = PriceConverter.formatQuotePrice("st", q);
				else if(!Double.isNaN(q.getValueFor("ps")))
					ret = PriceConverter.formatQuotePrice("ps", q) + " P";
					
                if (showSizes) 
                {
                    long sz = q.getRoundedLong("lssz");
                    if (sz > 0 && ret.length() > 0) 
                    {
                        ret += " ( " + sz + " )";
                    }
                }
				
				// The " D" marker is skipped when the text already contains "S".
				if(ret != null && ret.indexOf("S") == -1)
					ret = ret + perpetual;
			}else if (columnType == SETTLEMENT_COLUMN){
				ret = null;
				if (!q.isTrading())
					ret = PriceConverter.formatQuotePrice("st", q);					
                else if(q.isNumber(q.getValueFor("ist")))
				{
					ret = PriceConverter.formatQuotePrice("ist", q);
                    if(ret != null && ret.length() > 0)
                        ret += " S";
				}else{
					ret = PriceConverter.formatQuotePrice("ps", q);
					if(ret != null && ret.length() > 0)
                        ret += " P";
				}
                
                if(ret == null || ret.length() == 0)
                	ret = "";
            }else if(columnType == STRIKE_COLUMN)
				return code;
                
			else if(columnType == SELECT_CALL_COLUMN)
				return "C";
			else if(columnType == SELECT_PUT_COLUMN)
				return "P";
            else 
			{
	            // Any other column uses its parent name directly as the quote field key, and stays
	            // empty while that field is NaN.
	            if (!Double.isNaN(q.getValueFor(columnField)))
					ret = PriceConverter.formatQuotePrice(columnField, q);
            }
	        
			return ret;
        }catch (Throwable e){
			return null;
		}
	}
	
	/**
	 * Only the two custom columns are written. An unchanged value returns early so the sources are
	 * not notified; otherwise the text goes to the matching source under the strike's label with
	 * this model as originator, and refreshData later applies the stored value to the greeks.
	 */
	@Override
	public void setValueAt(Object obj, int row, int col)
	{
		ItemRef c = columnModel.getColumnKeyAt(col);
		if(c.getParent() == OptionColumn.VOLATILITY_CUSTOM_COLUMN)
		{
			ContractCode code = chain.getStrikesModel().getStrikeAt(row);
			if (code == null) return;
			boolean isPut = side == SeriesKind.Put;
			OptionGreeks greeks = greeksData.getGreeks(code, isPut);
			String current = (greeks == null ? "" : greeks.getCustomVolatilityFormatted());
			if((current != null) && (current.equals((obj == null ? "" : obj.toString()))))
				return;	// value unchanged, don't notify listener 
			// update custom column value
			quoteSource.setValue(code.getLabel(), obj.toString(), this);
		}
		else if(c.getParent() == OptionColumn.NR_OF_DAYS_TO_EXPIRATION_CUSTOM_COLUMN)
		{
			ContractCode code = chain.getStrikesModel().getStrikeAt(row);
			if (code == null) return;
			boolean isPut = side == SeriesKind.Put;
			OptionGreeks greeks = greeksData.getGreeks(code, isPut);
			String current = (greeks == null ? "" : greeks.getCustomDaysText());
			if((current != null) && (current.equals((obj == null ? "" : obj.toString()))))
				return;	// value unchanged, don't notify listener 
			// update custom column value
			theoreticalSource.setValue(code.getLabel(), obj.toString(), this);
		}
	}

	/**
	 * Matches the two columns setValueAt accepts, and only while the custom-columns feature is on.
	 */
	@Override
	public boolean isCellEditable(int row, int col){
		
		ItemRef c = columnModel.getColumnKeyAt(col);
		return ((c.getParent() == OptionColumn.NR_OF_DAYS_TO_EXPIRATION_CUSTOM_COLUMN && customColumnsEnabled)
				|| (c.getParent() == OptionColumn.VOLATILITY_CUSTOM_COLUMN && customColumnsEnabled));
	}
    
	/**
	 * Rows mirror the strikes model, so both sides of the chain have the same row count; 0 after
	 * dispose or before a strikes model exists.
	 */
	@Override
	public int getRowCount() 
	{
		if(chain == null) return 0;
		else{
			StrikesTableModel m = chain.getStrikesModel();			
			return (m == null ? 0 : m.getRowCount());
		}
	}
	
	/**
	 * Same strike lookup as getValueAt, returning the unwrapped QuoteModel or null when any step
	 * is missing.
	 */
	public QuoteModel getOptionQuote(int row)
	{
		if(chain == null) return null;
		
		StrikesTableModel m = chain.getStrikesModel();
		
		if(m == null) return null;
		
		ContractCode code = m.getStrikeAt(row);
		Hashtable v = quotesByStrike;
		if (code == null || v == null) return null;
		
		SyncAdapter quoteElement = (SyncAdapter) v.get(code);
		return (quoteElement == null ? null : quoteElement.getContract());
	}
	
	/**
	 * Like getOptionQuote but returns the SyncAdapter wrapper itself.
	 */
	public SyncAdapter getOptionEntry(int row)
	{
		if(chain == null) return null;
		
		StrikesTableModel m = chain.getStrikesModel();
		if(m == null) return null;
		ContractCode code = m.getStrikeAt(row);
		Hashtable v = quotesByStrike;
		
		if (code == null || v == null) return null;
		
		 SyncAdapter quoteElement = (SyncAdapter) v.get(code);
		 
		 return quoteElement;
	}	

	@Override
	public String getColumnName(int col)
	{
		return columnModel.getTitleAt(col);
	}

	public OptionColumn getColumnType(int col)
	{
		return columnModel.getFieldAt(col);
	}	
	
	/**
	 * Under the lock, removes every column and adds one ModelTableColumn per ItemRef in vector
	 * order, with the ItemRef as header value, so getColumnKeyAt reflects the new order right
	 * away.
	 */
	public void setColumns(Vector columns)
	{
		synchronized(lock)
		{
			while(columnModel.getColumnCount() > 0)
				columnModel.removeColumn(columnModel.getColumn(0));
			for(int i = 0; i < columns.size(); i++)
			{
				ItemRef col = (ItemRef)columns.elementAt(i);
				ModelTableColumn tc = new ModelTableColumn(i, col.getIndex(), col);
				tc.setHeaderValue(col);
				columnModel.addColumn(tc);
			}
		}
	}
	
	/**
	 * Each ItemRef's getIndex value is used as the preferred width of the column at the same
	 * position; if the vector is shorter than the column list, the exception ends the loop and the
	 * remaining widths stay as they were.
	 */
	public void applyColumnWidths(Vector columns)
	{
		synchronized(lock)
		{
			try{
				for(int i = 0; i < columnModel.getColumnCount(); i++)
					columnModel.getColumn(i).setPreferredWidth(((ItemRef)columns.elementAt(i)).getIndex());
			}catch(ArrayIndexOutOfBoundsException e){
			}
		}
	}

	/**
	 * Sets the decimals on the volatility and custom volatility series of both call and put greeks
	 * for every strike, whatever this model's side; strikes without greeks are skipped.
	 */
	public void updateVolatility(int volatilityDecimals)
	{
		if (chain == null) return;
		
		ObjectListView rowList = chain.getStrikesModel().getQuotes();
		for (int i=0; i < rowList.size(); i++)
		{
			ContractCode code = (ContractCode) rowList.get(i);
			OptionGreeks greeks = getGreeksFor(code, false);
			if (greeks != null)
			{
				greeks.findSeries(Greek2.VOLATILITY).setDecimals(volatilityDecimals);
				greeks.findSeries(Greek2.VOLATILITYCUSTOM).setDecimals(volatilityDecimals);
			}
		}
		for (int i=0; i < rowList.size(); i++)
		{
			ContractCode code = (ContractCode) rowList.get(i);
			OptionGreeks greeks = getGreeksFor(code, true);
			if (greeks != null)
			{
				greeks.findSeries(Greek2.VOLATILITY).setDecimals(volatilityDecimals);
				greeks.findSeries(Greek2.VOLATILITYCUSTOM).setDecimals(volatilityDecimals);
			}
		}
	}	

	@Override
	public void tableChanged(TableModelEvent e) {
		
	}

	/**
	 * Order matters: detach from the old quotes first so they stop calling back, build new
	 * wrappers, install the greeks, reapply stored custom values, attach, then in FORE reset
	 * highlights and repaint.
	 */
	public void refreshData(Hashtable quotes, GreeksCache greeks)
	{
		synchronized(lock)
		{				
			detachEntries();
			// receive new options data and subscribe
			quotesByStrike = new Hashtable(quotes.size());
			
			for (Enumeration e = quotes.keys(); e.hasMoreElements(); )
			{
				ContractCode code = (ContractCode)e.nextElement();

				QuoteModel q = (QuoteModel) quotes.get(code);
				// Each wrapper starts with the current mode and shares this model's estimator.
				SyncAdapter quoteElement = new SyncAdapter(this, q, mode, orderEntryManager);

				quotesByStrike.put(code, quoteElement);

			}
			greeksData = greeks;
			
			if (chain != null)
			{
				StrikesTableModel strikesModel = chain.getStrikesModel();
				OptionGreeks optionGreeks = null;
				for (int i=0;i < strikesModel.getRowCount(); i++)
				{
					ContractCode code = strikesModel.getStrikeAt(i);
					if (code != null)
					{
						optionGreeks = greeks.getGreeks(code, side == SeriesKind.Put);
						if (optionGreeks != null)
						{
							// get last override for this strike and apply immediately
							PricePoint v = quoteSource.getPoint(code.getLabel());
							// A missing stored value resets the custom volatility to NaN with null
							// text, so an override from a previous load does not carry over;
							// custom days below follow the same rule.
							if (v != null)
								optionGreeks.setCustomVolatility(v.getValue(), v.getValText());
							else
								optionGreeks.setCustomVolatility(java.lang.Double.NaN, null);
							GreeksValue gv = theoreticalSource.getValue(code.getLabel());
							if (gv != null)
								optionGreeks.setCustomDays(gv.getValue(), gv.getText());
							else
								optionGreeks.setCustomDays(java.lang.Double.NaN, null);
						}
					}
				}
			}
			
			attachEntries();
			if(mode == TextLayer.FORE)
			{
				updater.resetHighlights();
				fireTableDataChanged();
			}
		}
	}

	/**
	 * Looks up either side, unlike getGreeksForSide; null while no cache is loaded.
	 */
	OptionGreeks getGreeksFor(ContractCode code, boolean isPut)
	{
		if(greeksData == null)
			return null;
		
		return greeksData.getGreeks(code, isPut);
	}
	
	OptionGreeks getGreeksForSide(ContractCode code)
	{
		if(greeksData == null)
			return null;
		
		return greeksData.getGreeks(code, side == SeriesKind.Put);
	}
	
	ContractCode getStrikeById(long strikeId)
	{
		if (chain == null) return null;
		return chain.getStrikesModel().findStrike(strikeId);
	}
	
	/**
	 * True when the update list names "st" or any field that has a column here; a null list gives
	 * false. The check holds the list's backing lock so the scan sees stable contents.
	 */
	private boolean needsRefresh(ObjectListView list)
	{
		if(list == null)
		{
			return false;
		}
		synchronized(list.getList())
		{
		
			boolean needsRefresh = list.indexOf("st") >= 0; 
				
			if(!needsRefresh)
			{
				for(int i = 0; i < list.size(); i++)
				{
					String field = (String)list.get(i);
					
					if(columnModel.hasColumn(field))
						return true;
				}
				
				return false;
			}
			
			return true;
		}
	}

	/**
	 * Ignored after dispose. Updates that touch no shown field are dropped before any row lookup,
	 * and failures are reported with the contract instead of being thrown back to the quote
	 * source.
	 */
	@Override
	public void onUnderlyingUpdated(QuoteModel q, ObjectListView updates)
	{
		if (disposed) return;
		
		try
		{
			if(!needsRefresh(updates)) return;

			ContractDetails c = (ContractDetails)q.getUnderlying();
			
			// indexOfStrike is given the contract details' getTimestamp value; a negative index
			// means no displayed row, and the update is dropped.
			int index = chain.getStrikesModel().indexOfStrike(c.getTimestamp());
			if(index < 0) return;
			
			if(mode == TextLayer.FORE)
			{
				// graphicsEnabled is passed along so the updater can treat rows outside the
				// current view differently.
				updater.updateQuotes(graphicsEnabled, index, updates);
			}
				
		} catch(Throwable e){
			ErrorReporter.report(e, getClass(), "quote update:" + q.getUnderlying().toString());
		}
	}
	
	/**
	 * Single-field callbacks are ignored; this model reacts only to onUnderlyingUpdated batches.
	 */
	@Override
	public void onFieldDeleted(QuoteModel q, String fieldId, double oldValue, long time, int sequence) {}
	@Override
	public void onFieldInserted(QuoteModel quote, String fieldId, double newValue, long time, int sequence) {}
	@Override
	public void onFieldReplaced(QuoteModel quote, String fieldId, double oldValue, double newValue, long time, int sequence) {}

	public DefaultTableColumnModel getColumnModel()
	{
		return columnModel;
	}
	
	/**
	 * Detaches from every quote before dropping the map, so nothing keeps calling a model that no
	 * longer shows those quotes.
	 */
	public void clearData()
	{
		synchronized(lock)
		{
			detachEntries();
			quotesByStrike = null;	
			if(mode == TextLayer.FORE)
				fireTableDataChanged();
		}
	}

	/**
	 * Ignores requests for the other side or for strikes not in the strikes model, then hands the
	 * row to the updater in FORE mode.
	 */
	public void refreshRowFor(boolean put, ContractCode strike, Filter filter)
	{
		synchronized(lock)
		{
			if(chain == null) return;
			StrikesTableModel m = chain.getStrikesModel();
			
			int row = m.indexOf(strike);
			if(row < 0) return;
			if((put ? SeriesKind.Put : SeriesKind.Call) != side) return;
			
			if(mode == TextLayer.FORE)
				updater.updateGreeks(graphicsEnabled, row, filter);
		}
	}
	
	/**
	 * Does nothing before the first refreshData or after clearData, when no map exists.
	 */
	public void refreshOrders(Filter filter)
	{
		synchronized(lock)
		{
			if(quotesByStrike == null) return;
			
			if(mode == TextLayer.FORE)
				updater.updateGreekColumns(graphicsEnabled, getRowCount(), filter);
		}
	}
	
	public int getColumnIndex(OptionColumn column)
	{
		return columnModel.indexOfField(column);
	}
	
	public HighlightController getRowCache()
	{
		return rowCache;
	}
	
	public HighlightColors getScheduler()
	{
		return scheduler;
	}
	
	/**
	 * Works on an array snapshot of the values, so the map is not iterated while each quote's
	 * listener list changes.
	 */
	private void attachEntries()
	{
		Hashtable v = quotesByStrike;
		if (v == null) return;
		
		Object[] o = v.values().toArray();
		
		for(int i = 0; i < o.length; i++)
			((SyncAdapter)o[i]).getContract().addListener(this);
	}
	
	private void detachEntries()
	{
		Hashtable v = quotesByStrike;
		if (v == null) return;
		
		Object[] o = v.values().toArray();
		
		for(int i = 0; i < o.length; i++)
			((SyncAdapter)o[i]).getContract().removeListener(this);
	}

	public RowCellStyler getPopupHandler()
	{
		return popupHandler;
	}
		
	public ContractCode getStrikeByRow(int row)
	{
		if (chain == null)
			return null;
		else
			return chain.getStrikesModel().getStrikeAt(row);
	}
	
	public QuoteModel getQuoteByStrike(ContractCode strike)
	{
		Hashtable v = quotesByStrike;
		if(v == null) return null;
			
		SyncAdapter o = (SyncAdapter) v.get(strike);
		
		return o == null ? null : o.getContract();
	}

	/**
	 * Reads from the strikes model rather than quotesByStrike, passing 2 for puts and 1 for calls.
	 */
	public QuoteModel getQuote(ContractCode code, boolean isPut)
	{
		if(isPut)
			return chain.getStrikesModel().getQuote(code, (byte) 2);
		else return chain.getStrikesModel().getQuote(code, (byte) 1);
	}

	
	/**
	 * Applies the view's pricing model and the custom, format and precision preferences to this
	 * side's greeks for every strike; returns early when disposed or before data is loaded.
	 */
	public void applyGreekSettings(TableProperties props)
	{
		if (disposed) return;
		
		OptionsView c = chain;
		if(c == null) return;
		
		StrikesTableModel strikesModel = c.getStrikesModel();
		if(strikesModel == null) return;
		
		GreeksCache greeks = this.greeksData;
		if(greeks == null) 
			return;
		
		OptionGreeks optionGreeks = null;
		
		PricingModel pm = c.getPricingModel();
		
		for (int i=0;i < strikesModel.getRowCount(); i++)
		{
			ContractCode code = strikesModel.getStrikeAt(i);
			if (code != null)
			{
				optionGreeks = greeks.getGreeks(code, side == SeriesKind.Put);
				if (optionGreeks != null)
				{
					optionGreeks.setModel(pm);
					optionGreeks.setUseCustomVolatility(props.getBoolean("Custom_Greeks"));
					optionGreeks.setPlainFormat(props.getBoolean("Fair_Value_Format_Greeks"));
					optionGreeks.setDecimals(props.getInt("Volatility_Precision_Greeks"));
				}
			}
		}
	}
	
	/**
	 * Fires no event; the new setting shows on the next repaint.
	 */
	public void applyBidAskSettings(TableProperties props)
	{
		showSizes = props.getBoolean("Show_Bid_Ask_Trade_Size");
	}

	public void applyEstimationSettings(TableProperties props)
	{
		estimationsEnabled = props.getBoolean("Enable Bid Ask Estimations");
		orderEntryManager.setActive(estimationsEnabled);

	}
	
	public BidAskEstimator getOrderEntryManager()
	{
		return orderEntryManager;
	}

	/**
	 * Repaints only when the format actually changes and the model is in FORE mode.
	 */
	public void setTimestampFormat(TimeBasis timestampFormat) 
	{
		if (this.timestampFormat != timestampFormat)
		{
			this.timestampFormat = timestampFormat;
			if(mode == TextLayer.FORE)
                fireTableDataChanged();
		}
	}

	/**
	 * Returns the strikes model's ATM row index.
	 */
	public int getChainSize()
	{
		return chain.getStrikesModel().getAtmRow();
	}
	  	  
	/**
	 * Serves the graphics built by refreshOrderEntry for this side; null when the row has no
	 * strike or nothing was built for it.
	 */
	@Override
	public GraphicalItemCollection getCell(int row, int column)
	{
		boolean isPut = (side == SeriesKind.Put);	
		ContractCode code = getStrikeByRow(row);

		if(code == null)
			return null;
		
		if (isPut)
			return (GraphicalItemCollection) putGraphics.get(code);
		else 
			return (GraphicalItemCollection) callGraphics.get(code);
	}
	

	/**
	 * Collects the orders OrderStatusHelper reports as working for the current account, trading
	 * mode and resolved contract; null when there is no account state or no contract, and possibly
	 * an empty view.
	 */
	public ObjectListView getTradedQuotes(int rowIndex, int offColumn, boolean isPut)
	{
		ObjectList trades = new ObjectList();
		Contract key = resolveContract(rowIndex, offColumn, chain.getStrikesModel().getUnderlying(), isPut);
		
		AccountDescription acc = OrderEntryController.getInstance().getCurrentAccountState();
		if( acc != null && key != null )
		{
            for (CVSOrder o : (Iterable<CVSOrder>) OrderEntryAPI.getInstance().getOrdersSorted(acc, OrderEntryController.getInstance().getTradingMode(), key)) {
                if (OrderStatusHelper.isWorking(o))
                    trades.add(o);
            }
			return trades.getView();
		}else{
			return null;
		}
	}	
	
	/**
	 * Returns the loaded orders for the current account and mode; an empty list when no
	 * OrderEntryAPI instance exists, null when no contract resolves.
	 */
	public ObjectListView getAdjustedPrices(int rowIndex, int offColumn)
	{
		boolean isPut = false; 
		if (side == SeriesKind.Put) isPut = true;
		AccountDescription acc = OrderEntryController.getInstance().getCurrentAccountState();
		TradingMode mode = OrderEntryController.getInstance().getTradingMode();
        Contract contract = null;
		StrikesTableModel strikesModel = chain.getStrikesModel();
		
		
		if (chain != null && strikesModel != null)
			contract = resolveContract(rowIndex, offColumn, chain.getStrikesModel().getUnderlying(), isPut);
		
		if (contract == null) return null;
		OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
		
		ObjectList adjustedPrices;
		if (orderEntryAPI != null)
		{
			adjustedPrices = new ObjectList();
			adjustedPrices.addAll(orderEntryAPI.getLoadedOrders(acc, mode, contract));
		}
		else
			adjustedPrices = new ObjectList(0);
		
		return adjustedPrices.getView();
	}		

	/**
	 * Returns the position for the current account and mode on the row's contract, or null when no
	 * contract or API is available.
	 */
	public NetPosition getDerivedQuote(int rowIndex, int offColumn)
	{
		boolean isPut = false; 
		if (side == SeriesKind.Put) isPut = true;		
		Contract contract = resolveContract(rowIndex, offColumn, chain.getStrikesModel().getUnderlying(), isPut);
		
		if (contract == null) return null;
		OrderEntryAPI positions = OrderEntryAPI.getInstance();
		if (positions == null) return null;
		OrderEntryController orderEntryController = OrderEntryController.getInstance();
		return positions.getPositionFor(orderEntryController.getCurrentAccount(), orderEntryController.getTradingMode(), contract);
	}	

	/**
	 * For each row, a strike is affected on a full strike-list refresh or when its contract is in
	 * trades; otherwise a row that already shows a position and whose contract is in tradeList
	 * only gets its profit recomputed. Affected rows rebuild orders, position, profit and
	 * coloring. Other sides return at once.
	 */
	public void refreshOrderEntry(ObjectListView trades, ObjectListView tradeList, boolean strikeListRefresh, SeriesKind side)
	{
		if(disposed) return;
		
		if(side != this.side)
			return;
		
        boolean isPut = false; 
		if (side == SeriesKind.Put) isPut = true;		
		NullSafeHashtable graphics = (isPut ? this.putGraphics : this.callGraphics);
		NullSafeHashtable paintedTradeRows = (isPut ? this.putTrades : this.callTrades );
		NullSafeHashtable priceEstimates = (isPut ? this.putEstimates : this.callEstimates );
		NullSafeHashtable orderAdjPrices = (isPut ? this.putPrices : this.callPrices );
		ContractFactory factory = ContractFactory.getInstance();
		StrikesTableModel model = chain.getStrikesModel();
		
		if (model == null) return;
		
		// The order-entry column's position within this side in the strikes model, passed as the
		// column argument to the contract lookups below.
		int orderEntryPos = chain.getStrikesModel().indexOfColumnInSide(ORDER_ENTRY_COLUMN, isPut);
		int orderEntryColumn = getColumnIndex(ORDER_ENTRY_COLUMN);
		
		for(int i = 0; i < model.getRowCount(); ++i)
		{
			try 
			{
				ContractCode code = getStrikeByRow(i);
				QuoteModel q = getQuote(code, isPut);
				if(q == null) continue;
				
				boolean changed = false;
				boolean tradeOrderChange = false;
				boolean affected = (strikeListRefresh);
				
				if(!strikeListRefresh)
				{
					// Equity and option contracts are fully resolved before indexOfEqual compares
					// them with the trades and trade lists.
					Contract contract0 = factory.resolveWithDefaults(q.getUnderlying());		
					if(factory.isEquity(contract0) || factory.isOption(contract0))
						contract0 = ContractFactory.getInstance().resolveFully(contract0);

					affected = trades.indexOfEqual(contract0) >= 0;
					
					if(!affected)
						tradeOrderChange = (paintedTradeRows.get(code) != null && tradeList.indexOfEqual(contract0) >= 0);
				}
											
				// apply graphics color changes for strike, if needed
				
				GraphicalItemCollection strikeComponents = null;
				
				if(affected)
				{
					ObjectList components = null;
					strikeComponents = (GraphicalItemCollection)graphics.get(code);
						
					// 1. update GraphicalOrders with the working orders
					
					ObjectListView orderList = getTradedQuotes(i, orderEntryPos, isPut);
					// Working orders and loaded orders are merged into one list for the order
					// graphic.
					if(orderList != null && orderList.size() > 0)
					{
						if(components == null) components = new ObjectList();
						components.addAll(orderList);
					}
	
					// 2. add the loaded orders
					ObjectListView adjustedList = getAdjustedPrices(i, orderEntryPos);
					if(adjustedList != null && adjustedList.size() > 0)
					{
						if(components == null) components = new ObjectList();
						components.addAll(adjustedList);
					}
					
					if(components != null)
					{
						GraphicalOrder traded = null;
					
						// A new collection always gets its three items in this order; the code
						// below and getGraphicalPosition read them by index 0, 1 and 2, so the
						// order must be kept.
						if(strikeComponents == null)
						{
							strikeComponents = new GraphicalItemCollection();
							traded = new GraphicalOrder(graphicStyle, graphicFactory);
							
							strikeComponents.addItem(traded);							
							strikeComponents.addItem(new GraphicalPosition(graphicStyle, graphicFactory));
							strikeComponents.addItem(new GraphicalProfitLoss(graphicStyle, graphicFactory));	
													
							graphics.put(code, strikeComponents);
						}else{
							traded = (GraphicalOrder) strikeComponents.getItem(0);
						}					
						
						traded.setOrders(components.getView());
			
						changed = true;
					}else if(strikeComponents != null)
					{
						// No orders any more: clears a previous list and counts as a change only
						// if one was shown.
						GraphicalOrder traded = (GraphicalOrder) strikeComponents.getItem(0);
						
						if(traded.getOrders() != null)
						{
							traded.setOrders((ObjectListView) null);
							changed = true;								
						}
					}
						
					// 3. update GraphicalPosition/GraphicalProfitLoss
					
					Money open = (Money) priceEstimates.get(code);
					Money profit = (Money) orderAdjPrices.get(code);
					
					NetPosition quote = getDerivedQuote(i, orderEntryPos);
					
					if (quote != null) // register traded code	
					{
						GraphicalPosition summary = null;
						GraphicalProfitLoss realizedPNL = null;
						
						if (strikeComponents == null)
						{
							strikeComponents = new GraphicalItemCollection();
							strikeComponents.addItem(new GraphicalOrder(graphicStyle, graphicFactory));
							summary = new GraphicalPosition(graphicStyle, graphicFactory);
							strikeComponents.addItem(summary);
							realizedPNL = new GraphicalProfitLoss(graphicStyle, graphicFactory);
							strikeComponents.addItem(realizedPNL);
							graphics.put(code, strikeComponents);
						}
						else
						{
							summary = (GraphicalPosition) strikeComponents.getItem(1);
							realizedPNL = (GraphicalProfitLoss) strikeComponents.getItem(2);
						}
						summary.setPosition(quote);
						paintedTradeRows.put(code, quote);
						
						ContractProfitEngine position = quote.getPosition();
						
						// Profit is the currency amount times the position's offset profit: an
						// amount of 100 and an offset profit of 0.35 give 35; with no position the
						// product is NaN.
						double value = position==null ? Double.NaN : position.getOffsetProfit();
						
						open = quote.getInstrument().getCurrency();
						
						profit = new Money(open.getCurrency());
						profit.setAmount(open.getAmount() * value);
						
						realizedPNL.setProfitLoss(profit);
					
						changed = true;	
					}else{
						// Without a position the row leaves the painted set and the stored profit
						// is zeroed in place, so a graphic holding that Money shows 0.
						paintedTradeRows.remove(code);
							
						if(profit != null)
							profit.setAmount(0);
						
						if(strikeComponents != null)
						{
							GraphicalPosition summary = (GraphicalPosition) strikeComponents.getItem(1);
							GraphicalProfitLoss realizedPNL = (GraphicalProfitLoss) strikeComponents.getItem(2);
							
							if(summary.getPosition() != null)
							{
								summary.setPosition((OrderEntry) null);
								changed = true;
							}
							
							if(realizedPNL.getProfitLoss() != null)
							{
								realizedPNL.setProfitLoss((Money)null);
								changed = true;
							}
						}
					}
					
					// color the strike when its contract is traded
					if(preferences.getProperties().getBoolean("Color_Traded_Strikes"))
					{
						// When no collection exists for the strike, getGraphicalPosition returns a
						// new detached position, which is used only to compute the row color.
						NetPosition nqd = deriveQuote(q.getUnderlying());
						
						if(nqd != null)
						{										
							GraphicalPosition gp = getGraphicalPosition(graphics, code);						
							if(gp != null)
					    	{			    	
						    	gp.setPosition(nqd);

						    	setOrderEntryColor(nqd, gp, i, isPut);
						    	changed = true;
					    	}
						}
					}
				
					// Stores this pass's multiplier and profit for later profit-only updates.
					priceEstimates.put(code, open);
					orderAdjPrices.put(code, profit);
				}
				
				// update the profit for rows that already show a position
				if( tradeOrderChange )
				{
					// Recomputes profit from the stored multiplier and the painted position,
					// treating NaN as 0; Double.compare sees NaN as equal to NaN, so only a real
					// change fires a repaint.
					Money open = (Money) priceEstimates.get(code);
					Money profit = (Money) orderAdjPrices.get(code);
				
					NetPosition nqd = (NetPosition) paintedTradeRows.get(code);

					double value = Double.NaN;
					
					if(nqd != null)
					{
						ContractProfitEngine position = nqd.getPosition();
					
						value = position==null ? Double.NaN : position.getOffsetProfit();
					}
					
					if(Double.isNaN(value))
						value = 0;
						
					if(profit != null)
					{
						double result = open.getAmount() * value;
				
						if(Double.compare(result, profit.getAmount()) != 0)
						{
							profit.setAmount(result);
						
							changed = true;
						}
					}				
				}
				
				// Repaints both the order-entry cell and the strike cell, since strike coloring
				// can change too.
				if(changed)
				{
					this.fireTableCellUpdated(i, orderEntryColumn);
					this.fireTableCellUpdated(i, this.getColumnIndex(OptionColumn.STRIKE_COLUMN));
				}
			}
			catch(Throwable e)
			{
				ErrorReporter.report(e, getClass());
			}
		}
	}
	
	public TablesManager getPreferences()
	{
		return preferences;
	}
	
	/**
	 * Uses the strikes model's quote contract when it exists; otherwise builds an option code from
	 * the underlying's symbol, pricing code, year, side and strike price and looks it up,
	 * normalizing first when the factory can. Lookup failures are reported and give null.
	 */
	public Contract resolveContract(int row, int column, Contract options, boolean isPut) 
	{		
		if(preferences == null) return null;
		
		ContractCode strike = getStrikeByRow(row);
		
		if(strike == null) return null;
		QuoteModel quote = getQuote(strike, isPut);
		
		if(quote == null)
		try{
			// not available in the strikes model
			ContractFactory factory = ContractFactory.getInstance();
			
			if(factory.canResolve(options))
			{
				options = factory.normalize(options);
				if(options == null) return null;
			}

			return factory.findContract(factory.buildOptionCode(options.getInstrument().getSymbol(),
				options.getPricing().getCode(), options.getSettings().getYear(), isPut, strike.getPrice()));

		}catch(Exception e){
			ErrorReporter.report(e, getClass(), "getOptionsContract from " + options);
			return null;
		}		

		return quote.getUnderlying();
	}
	
	/**
	 * Repaints the single cell of the given column on the strike's row; unknown strikes are
	 * ignored.
	 */
	public void refreshEstimation(long strikeId, OptionColumn what)
	{
		try
		{
			int startRow = -1;
			int endRow = -1;
		
			StrikesTableModel model = chain.getStrikesModel();
			
			int row = model.indexOfStrike(strikeId);	
			if(row < 0) return;
			int column = getColumnIndex(what);
			this.fireTableCellUpdated(row, column);
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "AO - update estimations for Options Table");
		}
	}
	
	/**
	 * Switching to FORE resets highlights and repaints everything, because no table events or
	 * highlight updates are fired in other modes.
	 */
	public void setMode(TextLayer mode)
	{
		if(this.mode == mode) return;
		
		this.mode = mode;
		orderEntryManager.setMode(mode);
		Hashtable v = quotesByStrike;
		if(v == null) return;
		// Iterates under the Hashtable's own monitor, since its synchronized methods do not cover
		// iteration.
		synchronized(v)
		{
			Collection o = v.values();
		
			for(Iterator i = o.iterator(); i.hasNext();)
			{
				SyncAdapter qe = (SyncAdapter) i.next();
			
				qe.setSink(mode);
			}
		}
		if(mode == TextLayer.FORE)
		{
			updater.resetHighlights();
			fireTableDataChanged();
		}
	}
	
	/** Starts a batch of changes; endUpdate repaints the rows once for the whole batch. */
	public void beginUpdate()
	{
		updating = true;
	}

	public void endUpdate()
	{
		updating = false;
		fireTableDataChanged();
	}

	/**
	 * Restarts the estimator shared by every wrapper.
	 */
	public void resetOrderEntry()
	{
		orderEntryManager.start();
	}	
	
	// control updating for cells in not (yet) displayed rows.
	
	void enableGraphics() {
		// Read by the updater calls in onUnderlyingUpdated, refreshRowFor and refreshOrders.
		graphicsEnabled = true;
	}
	
	void disableGraphics() {
		graphicsEnabled = false;
	}
	
	private boolean graphicsEnabled = false;
	
	/**
	 * Enables the wrappers of rows start through end inclusive, then disables the previous rows
	 * that fell outside. Old 10..30 and new 20..40: rows 20..40 are enabled and 10..19 disabled,
	 * while the second branch is skipped because 30 is not above 40.
	 */
	@Override
	public void setIndexes(int start, int end)
	{
		try
		{
			Hashtable q = quotesByStrike;
         	if(q == null) return;
			// Captured before super.setIndexes overwrites them; the loops below treat the count as
			// the last row of the old range.
			int oldIndexFrom = getIndex(), oldIndexTo = getCount();
			super.setIndexes(start, end);
			
			//enable strikes in current viewingport
			for(int j = start; j <= end; j++)
			{
				ContractCode k = getStrikeByRow(j);
				if(k != null)
				{
					SyncAdapter oqe = (SyncAdapter) q.get(k);					
					if(oqe != null) 
						oqe.setEnabled(true);
				}
			}
			
			// disable strikes which are currently outside of the new viewingport 
			if(oldIndexFrom < start)
			{
				for(int j = oldIndexFrom; j <= Math.min(start-1, oldIndexTo); j++)
				{
					ContractCode k = getStrikeByRow(j);
					if(k != null)
					{
						SyncAdapter oqe = (SyncAdapter) q.get(k);					
						if(oqe != null) 
							oqe.setEnabled(false);
					}
				}
			}
	        
			if(oldIndexTo > end)
			{
				for(int j = Math.max(end+1, oldIndexFrom); j <= oldIndexTo; j++)			
				{
					ContractCode k = getStrikeByRow(j);
					if(k != null)
					{
						SyncAdapter oqe = (SyncAdapter) q.get(k);					
						if(oqe != null) 
							oqe.setEnabled(false);
					}				
				}
			}
	   }catch(Throwable e){
		  ErrorReporter.report(e, getClass(), "Options - visible rows changed");
	   }
	}
	/**
	 * This model supplies no header, footer or summary graphics; only getCell returns items.
	 */
	@Override
	public GraphicalOrder getHeaderCell(int row, int column)
	{
		return null;
	}
	@Override
	public GraphicalOrder getFooterCell(int row, int column)
	{
		return null;
	}
	@Override
	public GraphicalPosition getSummaryCell(int row, int column)
	{
		return null;
	}	
	/**
	 * Same position lookup as getDerivedQuote but for a given contract instead of a table row.
	 */
	NetPosition deriveQuote(Contract contract)
	{		
		OrderEntryAPI positions = OrderEntryAPI.getInstance();
		if (positions == null) return null;
		OrderEntryController orderEntryController = OrderEntryController.getInstance();
		return positions.getPositionFor(orderEntryController.getCurrentAccount(), orderEntryController.getTradingMode(), contract);		
	}
	
	/**
	 * A position with no order quantity uses the "agregate color"; otherwise the color for the
	 * graphic's side. The registry keeps the row color together with that aggregate color for the
	 * given side, and getRowColor reads it back.
	 */
	public void setOrderEntryColor(NetPosition nqd, GraphicalPosition gp, int row, boolean isPut)
	{
		try
		{
			Color color = null;
			Color colorSel = gp.getColor("agregate color");
		
			if(nqd.getOrderQuantity() == 0)
			{
				color = colorSel;				
			}else{
				color = gp.colorForSide(gp.getSide());
		    }
			colorRegistry.setBackgroundColor(row, color, colorSel, isPut);
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OptionsTableModel - setOEColorForStrike");
		}
	}
	
	/**
	 * Returns the position item of an existing collection, or a new position that is not stored
	 * anywhere; on failure the error is reported and null may be returned.
	 */
	private GraphicalPosition getGraphicalPosition(NullSafeHashtable graphics, ContractCode strike) {
		GraphicalPosition gp = null;
		try 
		{
			GraphicalItemCollection graph = ((GraphicalItemCollection)graphics.get(strike));
			if(graph == null)
			{
				gp = new GraphicalPosition(graphicStyle, graphicFactory);
			}else{
				gp = (GraphicalPosition)graph.getItem(1);
			}			
		}
		catch(Throwable e)	
		{
			ErrorReporter.report(e, getClass(), "OptionsTableModel - getGraphicalPosition");
		}
		return gp;
	}
	
	/**
	 * Null when no registry exists.
	 */
	public Color getRowColor(int row)
	{
		return colorRegistry != null ? colorRegistry.getColor(row) : null;
	}
	
	public void resetColors()
	{
		if(colorRegistry != null)
			colorRegistry.clearColors();
	}
	
	// table notifications are always delivered on the event thread
	
	@Override
	public void fireTableCellUpdated(final int row, final int column)
	{
		if(!SwingUtils.isOnEventThread())
			SwingUtils.invokeLater(new RowUpdateTask(this, row, column));
		else super.fireTableCellUpdated(row, column);
	}
	
	/**
	 * Same thread rule as fireTableCellUpdated, for full data-changed events.
	 */
	@Override
	public void fireTableDataChanged()
	{
		if(!SwingUtils.isOnEventThread())
			SwingUtils.invokeLater(new TableDataChangeTask(this));
		else super.fireTableDataChanged();
	}
	
	/**
	 * Same thread rule, for any other table event, which is passed through unchanged.
	 */
	@Override
	public void fireTableChanged(final TableModelEvent e)
	{
		if(!SwingUtils.isOnEventThread())
			SwingUtils.invokeLater(new TableChangeTask(this, e));
		else super.fireTableChanged(e);
	}			
}
