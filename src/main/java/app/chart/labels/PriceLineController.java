package app.chart.labels;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartSettings3;
import CVS.chart.DataSetProvider;
import CVS.chart.currency.ValueFormatter;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

/**
 * Maintains knowledge of the charts being processed by the component.
 * <p>
 * Makes the bid and ask quotes for the 
 * selected instrument and its high and low values known.
 * When any value is changed, the labels are updated.
 */
public class PriceLineController extends LifecycleObject implements PriceListener {

	/**
	 * General manager for quote lines and high/low values
	 */
	private PriceSeriesHelper manager;
	/**
	 * Labels for the values, by key.
	 */
	private LabelCache markers = new LabelCache(this);
	/** Value formatter. */
	private ValueFormatter quoteSource;

	/**
	 * The helper and the label cache both report back to this object.
	 */
	public PriceLineController() {
		manager = new PriceSeriesHelper(this); 
	}

	/**
	 * Release all pointers
	 */
	@Override
	public void release() {
		// Helper and cache are nulled below, so every other call after release throws
		// NullPointerException.
		if (isReleased2()) return;
		
		super.release();
		manager.release();
		manager = null;
		markers.release();
		markers = null;
		quoteSource = null;
	}

	/**
	 * Reads the display options from the settings.
	 */
	public void applySettings(ChartSettings3 settings) {
		manager.loadOptions(settings);
	}

	public void setPrimaryChart(AbstractChart target) {
		manager.setPrimaryChart(target);
	}

	public void setOverlayChart(AbstractChart target, DataSetProvider priceFormat) {
		manager.setOverlayChart(target, priceFormat);
	}

	public boolean isShowingHighLow() {
		return manager.isShowHighLow();
	}

	/**
	 * Return the current displayable title.
	 * @param k The identifier of one of the values to display. 
	 */
	public String getLabel(PriceKey k) {
		return markers.getLabel(k);
	}

	/**
	 * Sends the known values to the labels again.
	 */
	public void refreshValues() {
		manager.fireValues();
	}

	/**
	 * Lookup the current value
	 * @param k The identifier of one of the values to display.
	 */
	public double getValue(PriceKey k) {
		// For high and low keys the value is recomputed from the bars, which may also fire
		// setValue.
		return manager.valueOf(k);
	}

	public boolean isShowingBidAsk() {
		return manager.isShowBidAsk();
	}

	public boolean hasOverlay() {
		return manager.primaryChart() != null;
	}

	public boolean hasOverlayQuote() {
		// This also requires the overlay chart to have a data view.
		return manager.overlayChart() != null && manager.overlayChart().getDataView() != null;
	}

	@Override
	public void setValue(PriceKey k, double value, QuoteModel quote) {
		markers.updateLabel(k, value, quote);
	}

	@Override
	public Contract primaryQuote() {
		return manager.primaryQuote();
	}

	@Override
	public Contract overlayQuote() {
		return manager.overlayQuote();
	}

	public void setQuoteSource(ValueFormatter format) {
		this.quoteSource = format;
		// The cached values are sent again at once, so labels update without waiting for a new
		// quote.
		refreshValues();
	}

	@Override
	public ValueFormatter getQuoteSource() {
		return quoteSource;
	}
}
