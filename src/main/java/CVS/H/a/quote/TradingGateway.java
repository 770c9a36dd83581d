package CVS.H.a.quote;

import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

/**
 * Quote access, chart creation and start/stop for a trading session.
 */
public interface TradingGateway {

	QuoteModel getQuote(Contract instrument);// returns current quote

	void setQuote(QuoteModel model);

	AbstractChart createChart(ChartDescriptor descriptor);// creates a chart
	void releaseChart(AbstractChart chart);// release chart

	void start();// starts TradingGateway
	void stop();// stops TradingGateway

	/**
	 * Value is in microseconds.
	 */
	long getLatencyMicros(Contract instrument);// returns expected latency
	TradingListener getListener();// returns registered trading listener

}
