package CVS.rfq2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.listener.RangeListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Action row of the RFQ popup. It receives the bid and ask chosen in the popup (PriceTarget) and
 * places them for the quantity in its spinner: "Buy" a limit buy at the bid, "Sell" a limit sell at
 * the ask, "Quote" both at once. After an order is sent its listeners are asked to close. The bid
 * and ask sources are the rows read when no price has been chosen yet.
 */
class ContractWrapper extends ComponentPanel
	implements PriceTarget, RangeListener, StringActionListener {

	private final CopyOnWriteArrayList<ClosableView> listeners = new CopyOnWriteArrayList<ClosableView>();
	private OrderEntryModel quote;
	private Contract contract;
	private RfqQuoteRow bidSource;
	private RfqQuoteRow askSource;
	private double bid = Double.NaN;
	private double ask = Double.NaN;
	private AutoSizeLabel bidLabel;
	private AutoSizeLabel askLabel;
	private JSpinner quantity;
	private ControlPane buttons;

	public ContractWrapper(OrderEntryModel quote, Account account) {
		this.quote = quote;
		this.contract = quote.getInstrument();

		this.bidLabel = new AutoSizeLabel("");
		this.askLabel = new AutoSizeLabel("");
		// An RFQ without a quantity starts at 1.
		this.quantity = new JSpinner(new SpinnerNumberModel(Math.max(quote.getQuantity(), 1), 1, Integer.MAX_VALUE, 1));

		this.buttons = new ControlPane(BoxLayout.X_AXIS, 5);
		this.buttons.addTextButton("BUY", Messages.getMessage("General", "Buy"));
		this.buttons.addTextButton("SELL", Messages.getMessage("General", "Sell"));
		this.buttons.addTextButton("QUOTE", Messages.getMessage("RFQ", "Quote"));
		this.buttons.addListener(this);

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(this.bidLabel);
		this.add(Box.createHorizontalStrut(10));
		this.add(this.askLabel);
		this.add(Box.createHorizontalStrut(10));
		this.add(new AutoSizeLabel(Messages.getMessage("RFQ", "Quantity") + ":"));
		this.add(Box.createHorizontalStrut(3));
		this.add(this.quantity);
		this.add(Box.createHorizontalGlue());
		this.add(this.buttons);
		this.updateLabels();
	}

	@Override
	public void dispose() {
		if (canClose())
			return;
		this.buttons.removeListener(this);
		this.buttons.dispose();
		this.listeners.clear();
		this.bidSource = null;
		this.askSource = null;
		this.quote = null;
		this.contract = null;
		super.dispose();
	}

	public void addListener(ClosableView listener) {
		this.listeners.addIfAbsent(listener);
	}

	/** The same as addListener. */
	public void setListener(ClosableView listener) {
		addListener(listener);
	}

	public void removeListener(ClosableView listener) {
		this.listeners.remove(listener);
	}

	public void setBidSource(RfqQuoteRow source) {
		this.bidSource = source;
	}

	public void setAskSource(RfqQuoteRow source) {
		this.askSource = source;
	}

	/** The row in the left column, read as the bid source. */
	public void setPrimaryComponent(JComponent component) {
		setBidSource(component instanceof RfqQuoteRow ? (RfqQuoteRow) component : null);
	}

	/** The row in the right column, read as the ask source. */
	public void setSecondaryComponent(JComponent component) {
		setAskSource(component instanceof RfqQuoteRow ? (RfqQuoteRow) component : null);
	}

	@Override
	public double getBid() {
		return this.bid;
	}

	@Override
	public void setBid(double bid) {
		this.bid = bid;
		this.updateLabels();
	}

	@Override
	public double getAsk() {
		return this.ask;
	}

	@Override
	public void setAsk(double ask) {
		this.ask = ask;
		this.updateLabels();
	}

	private double bidPrice() {
		if (Double.isNaN(this.bid) && this.bidSource != null)
			return this.bidSource.getValue();
		return this.bid;
	}

	private double askPrice() {
		if (Double.isNaN(this.ask) && this.askSource != null)
			return this.askSource.getValue();
		return this.ask;
	}

	private void updateLabels() {
		this.bidLabel.setText(Messages.getMessage("RFQ", "id_mm_bid") + ": " + format(this.bid));
		this.askLabel.setText(Messages.getMessage("RFQ", "id_mm_ask") + ": " + format(this.ask));
	}

	private String format(double price) {
		if (Double.isNaN(price) || this.quote == null)
			return "";
		return PriceConverter.formatValue(price, this.quote.getQualifier());
	}

	/**
	 * A side without a price is not sent; for "QUOTE" both sides need one.
	 */
	@Override
	public void actionPerformed(String command) {
		if (this.contract == null)
			return;
		int qty = ((Number) this.quantity.getValue()).intValue();
		double bidPrice = bidPrice();
		double askPrice = askPrice();
		boolean sent = false;
		if ("BUY".equals(command) && !Double.isNaN(bidPrice)) {
			RfqOrderPlacer.placeBuyOrder(this.contract, qty, bidPrice);
			sent = true;
		} else if ("SELL".equals(command) && !Double.isNaN(askPrice)) {
			RfqOrderPlacer.placeSellOrder(this.contract, qty, askPrice);
			sent = true;
		} else if ("QUOTE".equals(command) && !Double.isNaN(bidPrice) && !Double.isNaN(askPrice)) {
			RfqOrderPlacer.placeBuyAndSellOrders(this.contract, qty, bidPrice, qty, askPrice);
			sent = true;
		}
		if (sent) {
			for (ClosableView listener : this.listeners)
				listener.onClose();
		}
	}

	/** When the popup opens, the quantity gets the focus. */
	@Override
	public void onBegin() {
		this.quantity.requestFocusInWindow();
	}

	/** When the popup closes, the chosen prices are dropped. */
	@Override
	public void onEnd() {
		this.bid = Double.NaN;
		this.ask = Double.NaN;
		this.updateLabels();
	}

	@Override
	public void onMove(int lowValue, int highValue) {
		// A resize of the popup does not change the action row.
	}
}
