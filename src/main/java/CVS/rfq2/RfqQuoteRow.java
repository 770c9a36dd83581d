package CVS.rfq2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * One field of the instrument's top quote (bid "bd" or ask "ak"). The quote is subscribed while
 * the row lives and polled on the "RFQ" timer group: first run immediately, then every 500 ms.
 */
abstract class RfqQuoteRow extends RowPanel {

	private final String field;
	private RfqQuoteRowTicker ticker;
	private AutoSizeLabel label;
	private AutoSizeLabel valueLabel;
	private OrderEntryModel quote;
	private Contract contract;
	private QuoteModel data;
	private BacktestConfig config;
	private double value = Double.NaN;

	RfqQuoteRow(String action, String field, String caption, OrderEntryModel quote) {
		super(action);
		this.field = field;
		this.quote = quote;
		this.contract = quote.getInstrument();

		this.label = new AutoSizeLabel(caption + ":");
		this.valueLabel = new AutoSizeLabel("");
		this.valueLabel.setFont(FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		this.valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(this.label);
		this.add(Box.createHorizontalGlue());
		this.add(Box.createHorizontalStrut(10));
		this.add(this.valueLabel);

		try {
			this.data = ServiceLocator.getInstance().getQuoteHandler()
					.subscribe(this.contract, BidAskMode.TOP_BID_ASK);
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "RFQ - MM: subscribe quote");
		}

		this.ticker = new RfqQuoteRowTicker(this);
		TimerRegistry.getInstance().getGroup("RFQ").schedule(this.ticker, 0L, 500L);
	}

	@Override
	public void destroy() {
		if (canClose())
			return;

		// The ticker is stopped first, so later ticks find quote null and return early.
		this.ticker.cancelSafely();
		this.quote = null;
		this.data = null;
		try {
			ServiceLocator.getInstance().getQuoteHandler()
					.unsubscribe(this.contract, BidAskMode.TOP_BID_ASK);
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "RFQ - MM: release quote");
		}
		this.contract = null;
		super.destroy();
	}

	/**
	 * Runs on the timer thread. An unchanged price skips the label update and the event.
	 */
	final void refresh() {
		try {
			OrderEntryModel quote = this.quote;
			QuoteModel data = this.data;
			if (quote == null)
				return;

			double price = (data == null) ? Double.NaN : data.getValueFor(this.field);
			if (Double.compare(this.value, price) == 0)
				return;
			this.value = price;

			String str = "";
			if (!Double.isNaN(price)) {
				char qualifier = quote.getQualifier();
				if (PriceConverter.isDecimal()) {
					char prcFormat = PriceConverter.getPriceFormatChar(quote.getInstrument());
					if (prcFormat != qualifier) {
						qualifier = prcFormat;
					}
				}
				str = PriceConverter.formatValue(price, qualifier);
			}

			SwingUtils.invokeLater(new LabelTextUpdate(this.valueLabel, str));
			this.fireValueChanged();
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "RFQ - MM: populate quote field");
		}
	}

	public double getValue() {
		return this.value;
	}

	/** The row itself: the action panel reads the price from it. */
	public RfqQuoteRow getSource() {
		return this;
	}

	public JComponent getComponent() {
		return this;
	}

	/** The RFQ answered by the popup; its terms go to the row's tooltip. */
	public void setConfig(BacktestConfig config) {
		this.config = config;
		String text = (config == null || config.getRfq() == null) ? null : config.getRfq().toString();
		this.setToolTipText(text);
		this.label.setToolTipText(text);
		this.valueLabel.setToolTipText(text);
	}

	public BacktestConfig getConfig() {
		return this.config;
	}
}
