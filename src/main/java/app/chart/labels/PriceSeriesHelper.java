/*
 * Tracks the high, low, bid and ask of a primary and an overlay chart for one PriceListener, with
 * the last value sent for each key kept in cachedValues. High and low are computed on request by
 * valueOf from the primary chart's bars and are sent only when they differ from the cached value.
 * Bid and ask come from quotes that publish tasks look up and attach to one QuoteLineListener per
 * chart, which pushes later changes itself. Changing options or charts resets the cache, drops the
 * old subscription and subscribes again while a display option is on; fireValues resends what is
 * cached.
 */
package app.chart.labels;

import CVS.LifecycleObject;
import CVS.chart.AbstractChartController;
import CVS.chart.AbstractChart;
import CVS.chart.ChartSettings3;
import CVS.chart.DataSetProvider;
import CVS.chart.PriceBar;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.properties.Property;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the high, low, bid and ask values of the primary and overlay charts
 * and notifies the listener when they change.
 */
class PriceSeriesHelper extends LifecycleObject {
	
	/** The primary chart */
	AbstractChart primaryChart;
	/** The overlay chart */
	AbstractChart overlayChart;
	/** Supplies the overlay high and low values of a bar */
	private DataSetProvider priceFormat;
	/** Listens for primary changes */
	QuoteLineListener primaryLine;
	/** Listens for overlay changes */
	QuoteLineListener overlayLine;
	/** Notifed of value changes */
	PriceListener listener;
	/** Last values sent, by key. */
	Map cachedValues;
	
	/** True if high low is required */
	private boolean showHighLow;
	/**
	 * True if bid and ask are required; together with showHighLow it decides whether refreshes
	 * subscribe to quotes at all.
	 */
	private boolean showBidAsk;
	
   
	/**
	 * All eight keys are filled with NaN at once, since valueOf and the high/low scans unbox the
	 * stored Double without a null check.
	 */
	public PriceSeriesHelper(PriceListener listener) {
		this.listener = listener;
		cachedValues = new Hashtable();
		resetCache();
	}


	@Override
	public void release(){
		if (isReleased2()) return;
		
		super.release();

		// Subscriptions are cleared before the lines are nulled, because the clear methods return
		// at once when their line is null.
		clearPrimaryQuote();
		clearOverlayQuote();
		
		primaryLine = null;
		overlayLine = null;
		primaryChart = null;
		overlayChart = null;
		priceFormat = null;
		cachedValues.clear();
		cachedValues = null;
		
	}
	
	/**
	 * Reads the high/low and bid/ask display options.
	 */
	void loadOptions(ChartSettings3 p) {
		// A null settings object leaves the current options and subscriptions untouched.
		if (p == null) return;
		Property highLowProperty = p.getProperties().getProperty("Show High and Low on the prices scale");
		Property bidAskProperty = p.getProperties().getProperty("Show Bid and Ask on the prices scale");
		// Both properties must hold Boolean values, or the cast throws.
		showHighLow = ((Boolean) highLowProperty.getValue()).booleanValue();
		showBidAsk = ((Boolean) bidAskProperty.getValue()).booleanValue();
		// Both sides are refreshed, so turning an option on subscribes to quotes and turning both
		// off releases them.
		refreshPrimary();
		refreshOverlay();
	}
	
	void setPrimaryChart(AbstractChart target) {
		// The primary side is refreshed even when the same chart is set again, unlike the overlay
		// below.
		if (primaryChart == null || !primaryChart.equals(target)) {
			primaryChart = target;
		}
		// The line listener is created once and reused for every later chart.
		if (primaryLine == null) {
			primaryLine = new QuoteLineListener(this);
		}
		refreshPrimary();
	}
	
	void setOverlayChart(AbstractChart target, DataSetProvider priceFormat) {
		boolean fire = false;
		// The price format is replaced on every call, but the overlay side is refreshed only when
		// the chart itself changes.
		this.priceFormat = priceFormat;
		if (overlayChart == null || !overlayChart.equals(target)) {
			overlayChart = target;
			fire = true;
		}
		if (overlayLine == null) {
			overlayLine = new QuoteLineListener(this);
		}
		if (fire) refreshOverlay();
	}
		
	/**
	 * High and low are recomputed from the bars on each call and may notify the listener as a side
	 * effect; bid and ask are read from the cache, so they stay NaN until a quote has delivered
	 * them.
	 */
	double valueOf(PriceKey k) {
		double v = Double.NaN;
		if (k == PriceKey.PRIMARY_HIGH) {
			v = primaryHigh();
		} else if (k == PriceKey.PRIMARY_LOW) {
			v = primaryLow(); 
		} else if (k == PriceKey.OVERLAY_HIGH) {
			v = overlayHigh(); 
		} else if (k == PriceKey.OVERLAY_LOW) {
			v = overlayLow(); 
		} else {
			// Bid and ask keys land here; the cast relies on resetCache having stored an entry for
			// every key.
			v = ((Double) cachedValues.get(k)).doubleValue();
		}
		return v;
	}
		
	AbstractChart primaryChart() {
		return primaryChart;
	}
	
	AbstractChart overlayChart() {
		return overlayChart;
	}
	
	Contract primaryQuote() {
		return primaryLine.getPrice();
	}
	
	Contract overlayQuote() {
		return overlayLine.getPrice();
	}
	
	boolean isShowHighLow() {
		return showHighLow;
	}
	
	boolean isShowBidAsk() {
		return showBidAsk;
	}
	
	/**
	 * Scans every bar of the primary plot model and keeps the largest non-NaN high: for highs 10,
	 * NaN and 12 the result is 12, and with no usable bar it stays NaN.
	 */
	private double primaryHigh() {
		double bar = Double.NaN;
		ObjectListView y = primaryChart.getStartTime().getPlotModel();
		Iterator barIt = y.iterator();
		while (barIt.hasNext()) {
		    PriceBar obj = (PriceBar)barIt.next();
			if (obj == null) continue;
			if (Double.isNaN(obj.high)) continue;
			if (Double.isNaN(bar)) {
				bar = obj.high;
			} else {
				bar = Math.max(bar, obj.high);
			}
		}
		// The listener is told, and the cache updated, only when the value differs from the cached
		// one and the primary line has an attached quote.
		if (((Double) cachedValues.get(PriceKey.PRIMARY_HIGH)).doubleValue() != bar && primaryLine != null && primaryLine.getPrice() != null) {
				listener.setValue(PriceKey.PRIMARY_HIGH, bar, null);
				cachedValues.put(PriceKey.PRIMARY_HIGH, bar);
			}
			return bar;
	}
	
	/**
	 * Same scan as primaryHigh, keeping the smallest non-NaN low: for lows 8, NaN and 7 the result
	 * is 7.
	 */
	private double primaryLow() {
		double bar = Double.NaN;
		ObjectListView y = primaryChart.getStartTime().getPlotModel();
		Iterator barIt = y.iterator();
		while (barIt.hasNext()) {
		    PriceBar obj = (PriceBar)barIt.next();
			if (obj == null) continue;
			if (Double.isNaN(obj.low)) continue;
			if (Double.isNaN(bar)) {
				bar = obj.low;
			} else {
				bar = Math.min(bar, obj.low);
			}
		}
		if (((Double) cachedValues.get(PriceKey.PRIMARY_LOW)).doubleValue() != bar && primaryLine != null && primaryLine.getPrice() != null) {
				listener.setValue(PriceKey.PRIMARY_LOW, bar, null);
				cachedValues.put(PriceKey.PRIMARY_LOW, bar);
			}
			return bar;
	}

	// Overlay values are read for the bars of the primary chart.
	private double overlayHigh() {
		double bar = Double.NaN;
		ObjectListView y = primaryChart.getStartTime().getPlotModel();
		Iterator barIt = y.iterator();
		while (barIt.hasNext()) {
		    PriceBar obj = (PriceBar)barIt.next();
			// priceFormat is set only by setOverlayChart, so this scan needs that call first; bars
			// whose overlay value is NaN are skipped, leaving NaN when none has one.
			double d = priceFormat.getHighValue(obj);
			if (Double.isNaN(d)) continue;
			if (Double.isNaN(bar)) {
				bar = d;
			} else {
				bar = Math.max(bar, d);
			}
		}
		// Gated on the overlay line having a quote, the same way as the primary values.
		if (((Double) cachedValues.get(PriceKey.OVERLAY_HIGH)).doubleValue() != bar && overlayLine != null && overlayLine.getPrice() != null) {
				listener.setValue(PriceKey.OVERLAY_HIGH, bar, null);
				cachedValues.put(PriceKey.OVERLAY_HIGH, bar);
			}
			return bar;
	}
	
	private double overlayLow() {
		double bar = Double.NaN;
		ObjectListView y = primaryChart.getStartTime().getPlotModel();
		Iterator barIt = y.iterator();
		while (barIt.hasNext()) {
		    PriceBar obj = (PriceBar)barIt.next();
			// Smallest overlay low across the primary chart's bars, found the same way as
			// overlayHigh.
			double d = priceFormat.getLowValue(obj);
			if (Double.isNaN(d)) continue;
			if (Double.isNaN(bar)) {
				bar = d;
			} else {
				bar = Math.min(bar, d);
			}
		}
		if (((Double) cachedValues.get(PriceKey.OVERLAY_LOW)).doubleValue() != bar && overlayLine != null && overlayLine.getPrice() != null) {
				listener.setValue(PriceKey.OVERLAY_LOW, bar, null);
				cachedValues.put(PriceKey.OVERLAY_LOW, bar);
			}
			return bar;
	}
	
	/**
	 * Every key, overlay ones included, goes back to NaN, which fireValues treats as nothing to
	 * send.
	 */
	private void resetCache() {
		cachedValues.put(PriceKey.PRIMARY_HIGH, Double.NaN);
		cachedValues.put(PriceKey.PRIMARY_LOW, Double.NaN);
		cachedValues.put(PriceKey.PRIMARY_BID, Double.NaN);
		cachedValues.put(PriceKey.PRIMARY_ASK, Double.NaN);
		cachedValues.put(PriceKey.OVERLAY_HIGH, Double.NaN);
		cachedValues.put(PriceKey.OVERLAY_LOW, Double.NaN);
		cachedValues.put(PriceKey.OVERLAY_BID, Double.NaN);
		cachedValues.put(PriceKey.OVERLAY_ASK, Double.NaN);
	}
	
	private boolean isAnyShown() {
		return showHighLow || showBidAsk;
	}
	
	/**
	 * Clears the line's last bid and ask and all cached values, drops the current subscription,
	 * and, if an option is on and the chart has a data view and is an AbstractChartController,
	 * subscribes to the underlying contract of its data source.
	 */
	private void refreshPrimary() {
		if (primaryLine != null) {
			primaryLine.reset();
		}
		resetCache();
		clearPrimaryQuote();
		if (isAnyShown() && primaryChart != null) {
			Contract contract = null;
			try {
				if (primaryChart.getDataView() != null) {
                    if (primaryChart instanceof AbstractChartController) {
                    	publishPrimaryQuote(((AbstractChartController) primaryChart).getDataSource().getUnderlying());
                    }
				}
			} catch (Throwable e) {
				// A failure while reaching the data source is reported and leaves this side
				// without a new quote instead of reaching the caller.
				ErrorReporter.report(e, getClass(), "Set Primary Chart");
			}
		}
	}
	
	private void refreshOverlay() {
		if (overlayLine != null) {
			overlayLine.reset();
		}
		// Only the four overlay entries are reset here, so primary values survive an overlay
		// change.
		cachedValues.put(PriceKey.OVERLAY_HIGH, Double.NaN);
		cachedValues.put(PriceKey.OVERLAY_LOW, Double.NaN);
		cachedValues.put(PriceKey.OVERLAY_BID, Double.NaN);
		cachedValues.put(PriceKey.OVERLAY_ASK, Double.NaN);
		clearOverlayQuote();
		if (isAnyShown() && overlayChart != null) {
			Contract contract = null;
			try {
				if (overlayChart.getDataView() != null) {
                    if (overlayChart instanceof AbstractChartController) {
                    	publishOverlayQuote(((AbstractChartController) overlayChart).getDataSource().getUnderlying());
                    }
				}
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "Set Overlay Chart");
			}
		}
	}
	
	/**
	 * Lookup, attachment and the first bid and ask run as one task in the shared quote register
	 * context; these first values are sent with the quote and cached without comparing to the
	 * cache.
	 */
	private void publishPrimaryQuote(Contract contract) {
		// A chart without an underlying contract gets no quote.
		if (contract == null) return;
		clearPrimaryQuote();
		ContextRegistry.getOrCreateInstance().getContext("Chart Prices Quote Register").execute(new Runnable() {

			public void run() {
				QuoteModel quote = ServiceLocator.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
				primaryLine.attach(quote);
				double value = quote.getValueFor("bd");
				listener.setValue(PriceKey.PRIMARY_BID, value, quote);
				cachedValues.put(PriceKey.PRIMARY_BID, value);
				value = quote.getValueFor("ak");
				listener.setValue(PriceKey.PRIMARY_ASK, value, quote);
				cachedValues.put(PriceKey.PRIMARY_ASK, value);
			}

		});
	}
	
	/**
	 * Same steps as publishPrimaryQuote, using the overlay line and overlay keys.
	 */
	private void publishOverlayQuote(Contract contract) {
		if (contract == null) return;
		clearOverlayQuote();
		ContextRegistry.getOrCreateInstance().getContext("Chart Prices Quote Register").execute(new Runnable() {

			public void run() {
				QuoteModel quote = ServiceLocator.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
				overlayLine.attach(quote);
				double value = quote.getValueFor("bd");
				listener.setValue(PriceKey.OVERLAY_BID, value, quote);
				cachedValues.put(PriceKey.OVERLAY_BID, value);
				value = quote.getValueFor("ak");
				listener.setValue(PriceKey.OVERLAY_ASK, value, quote);
				cachedValues.put(PriceKey.OVERLAY_ASK, value);
			}

		});
	}
	
	/**
	 * Nothing is scheduled when no quote is attached; otherwise a task in the same context
	 * detaches the line and releases the quote with the same BidAskMode it was found with.
	 */
	private void clearPrimaryQuote() {
		if (primaryLine == null) return;
		if (!primaryLine.hasQuote()) return;
		ContextRegistry.getOrCreateInstance().getContext("Chart Prices Quote Register").execute(new Runnable() {

			public void run() {
				// The line is read again when the task runs, since release nulls it right after
				// scheduling; a null line or quote makes the task do nothing.
				QuoteModel quote = (primaryLine != null) ? primaryLine.quote : null;
				if (quote == null) return;
				primaryLine.detach(quote);
				Contract contract = quote.getUnderlying();
				ServiceLocator.getInstance().getQuoteHandler().releaseQuote(contract, BidAskMode.TOP_BID_ASK);
			}

		});
	}
	
	private void clearOverlayQuote() {
		if (overlayLine == null) return;
		if (!overlayLine.hasQuote()) return;
		ContextRegistry.getOrCreateInstance().getContext("Chart Prices Quote Register").execute(new Runnable() {

			public void run() {
				QuoteModel quote = (overlayLine != null) ? overlayLine.quote : null;
				if (quote == null) return;
				overlayLine.detach(quote);
				Contract contract = quote.getUnderlying();
				ServiceLocator.getInstance().getQuoteHandler().releaseQuote(contract, BidAskMode.TOP_BID_ASK);
			}

		});
	}
	
	/**
	 * Resends, in enum order, each cached value that is present and not NaN; bid and ask go with
	 * their line's current quote, high and low with null, and high and low are not recomputed
	 * here.
	 */
	public void fireValues() {
		for (PriceKey k: PriceKey.values()) {
			Double d = (Double) cachedValues.get(k);
			if (d != null && !Double.isNaN(d.doubleValue())) {
				QuoteModel quote = null;
				if (k == PriceKey.PRIMARY_BID || k == PriceKey.PRIMARY_ASK) {
					quote = (primaryLine != null) ? primaryLine.quote : null; 
				} else if (k == PriceKey.OVERLAY_BID || k == PriceKey.OVERLAY_ASK) {
					quote = (overlayLine != null) ? overlayLine.quote : null; 
				}
				listener.setValue(k, d.doubleValue(), quote);
			}
		}
	}
}
