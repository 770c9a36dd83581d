package CVS.rfq2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

/**
 * The value the theoretical rows offset from: the mid of the instrument's top bid and ask, or its
 * last price while one side is missing. Polled on the "RFQ" timer group every 500 ms; each new
 * value goes to the underlying listeners and, as "THEO_VALUE", to the selection listeners.
 */
class KeyHandler extends RowPanel implements SpreadSource {

	private final CopyOnWriteArrayList<UnderlyingListener> underlyingListeners = new CopyOnWriteArrayList<UnderlyingListener>();
	private KeyHandlerTicker ticker;
	private AutoSizeLabel label;
	private AutoSizeLabel valueLabel;
	private OrderEntryModel quote;
	private Contract contract;
	private QuoteModel data;
	private double value = Double.NaN;
	private String description = "";

	public KeyHandler(OrderEntryModel quote, Account account) {
		super("THEO_VALUE");
		this.quote = quote;
		this.contract = quote.getInstrument();

		this.label = new AutoSizeLabel(Messages.getMessage("RFQ", "id_mm_theo_value") + ":");
		this.valueLabel = new AutoSizeLabel("");
		this.valueLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		this.valueLabel.setHorizontalAlignment(SwingConstants.CENTER);

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(this.label);
		this.add(Box.createVerticalStrut(3));
		this.add(this.valueLabel);

		try {
			this.data = ServiceLocator.getInstance().getQuoteHandler()
					.subscribe(this.contract, BidAskMode.TOP_BID_ASK);
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "RFQ - MM: subscribe underlying");
		}

		this.ticker = new KeyHandlerTicker(this);
		TimerRegistry.getInstance().getGroup("RFQ").schedule(this.ticker, 0L, 500L);
	}

	@Override
	public void destroy() {
		if (canClose())
			return;

		this.ticker.cancelSafely();
		this.underlyingListeners.clear();
		this.quote = null;
		this.data = null;
		try {
			ServiceLocator.getInstance().getQuoteHandler()
					.unsubscribe(this.contract, BidAskMode.TOP_BID_ASK);
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "RFQ - MM: release underlying");
		}
		this.contract = null;
		super.destroy();
	}

	final void refresh() {
		try {
			OrderEntryModel quote = this.quote;
			QuoteModel data = this.data;
			if (quote == null)
				return;

			double bid = (data == null) ? Double.NaN : data.getValueFor("bd");
			double ask = (data == null) ? Double.NaN : data.getValueFor("ak");
			double price;
			if (!Double.isNaN(bid) && !Double.isNaN(ask)) {
				price = (bid + ask) / 2.0;
			} else {
				price = (data == null) ? Double.NaN : data.getValueFor("ls");
			}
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
				this.description = (!Double.isNaN(bid) && !Double.isNaN(ask))
						? "(" + PriceConverter.formatValue(bid, qualifier) + " + "
								+ PriceConverter.formatValue(ask, qualifier) + ") / 2"
						: str;
			} else {
				this.description = "";
			}

			SwingUtils.invokeLater(new LabelTextUpdate(this.valueLabel, str));
			for (UnderlyingListener listener : this.underlyingListeners)
				listener.onUnderlyingChanged(price);
			this.fireValueChanged();
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "RFQ - MM: populate underlying field");
		}
	}

	@Override
	public void addUnderlyingListener(UnderlyingListener listener) {
		this.underlyingListeners.addIfAbsent(listener);
	}

	@Override
	public void removeUnderlyingListener(UnderlyingListener listener) {
		this.underlyingListeners.remove(listener);
	}

	@Override
	public double getValue() {
		return this.value;
	}

	@Override
	public String getToolTipText() {
		return this.description;
	}
}
