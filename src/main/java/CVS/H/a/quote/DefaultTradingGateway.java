/*
 * Minimal TradingGateway backed by the ServerAPI and ChartFactory singletons. Quotes are looked up
 * and released at top bid/ask depth. Charts are built with a new DataSource2, no mode flags and
 * default ChartSettings2. reset, start and stop do nothing, latency is always 0 and no listener is
 * returned. A null argument gives null or no action.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.ChartSettings2;
import CVS.chart.DataSource2;
import CVS.chart.ModeFlags;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;

public class DefaultTradingGateway extends LifecycleObject implements TradingGateway {

	public void reset() {
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		super.release();
	}

	// ---------------------getters setters----------------
	@Override
	public QuoteModel getQuote(Contract instrument) {
		if (instrument == null)
			return null;
		QuoteModel model = ServerAPI.getInstance().getQuoteHandler().findQuote(instrument, BidAskMode.TOP_BID_ASK);
		return model;
	}

	@Override
	public void setQuote(QuoteModel model) {
		if (model == null)
			return;
		// Releases the model's underlying contract at top bid/ask depth.
		ServerAPI.getInstance().getQuoteHandler().releaseQuote(model.getUnderlying(), BidAskMode.TOP_BID_ASK);
	}

	@Override
	public AbstractChart createChart(ChartDescriptor descriptor) {
		if (descriptor == null)
			return null;
		AbstractChart chart = ChartFactory.getInstance().createChart(descriptor, new DataSource2(), ModeFlags.none(),
				new ChartSettings2());
		return chart;
	}

	@Override
	public void releaseChart(AbstractChart chart) {
		if (chart == null)
			return;
		// Releasing only marks the chart done; the gateway keeps no reference to it.
		chart.markDone();
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public long getLatencyMicros(Contract instrument) {
		return 0;
	}

	@Override
	public TradingListener getListener() {
		return null;
	}

}
