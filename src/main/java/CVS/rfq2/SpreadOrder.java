package CVS.rfq2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.quotes.PriceConverter;
import CVS.util.SwingUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Spread order row of a taker's RFQ popup: crosses the strategy at the price in its spinner for
 * the RFQ's side and quantity (CrossEntry), shows the steps of the cross, and asks its listeners
 * to close once the cross is done.
 */
class SpreadOrder extends ComponentPanel implements RfqActionHandler, StringActionListener {

	private final CopyOnWriteArrayList<ClosableView> listeners = new CopyOnWriteArrayList<ClosableView>();
	private OrderEntryModel quote;
	private JSpinner price;
	private AutoSizeLabel status;
	private ControlPane buttons;

	public SpreadOrder(OrderEntryModel quote) {
		this.quote = quote;
		double tick = quote.getPrice();
		this.price = new JSpinner(new SpinnerNumberModel(0.0, -Double.MAX_VALUE, Double.MAX_VALUE,
				(Double.isNaN(tick) || tick <= 0) ? 1.0 : tick));
		this.status = new AutoSizeLabel("");
		this.buttons = new ControlPane(BoxLayout.X_AXIS, 5);
		this.buttons.addTextButton("CROSS", Messages.getMessage("RFQ", "Cross"));
		this.buttons.addListener(this);

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(new AutoSizeLabel(Messages.getMessage("RFQ", "Price") + ":"));
		this.add(Box.createHorizontalStrut(3));
		this.add(this.price);
		this.add(Box.createHorizontalStrut(10));
		this.add(this.status);
		this.add(Box.createHorizontalGlue());
		this.add(this.buttons);
	}

	@Override
	public void dispose() {
		if (canClose())
			return;
		this.buttons.removeListener(this);
		this.buttons.dispose();
		this.listeners.clear();
		this.quote = null;
		super.dispose();
	}

	public void addListener(ClosableView listener) {
		this.listeners.addIfAbsent(listener);
	}

	public void removeListener(ClosableView listener) {
		this.listeners.remove(listener);
	}

	/** A model without a side crosses as a buy; without a quantity, one lot. */
	@Override
	public void actionPerformed(String command) {
		if (!"CROSS".equals(command) || this.quote == null)
			return;
		Contract contract = this.quote.getInstrument();
		int qty = Math.max(this.quote.getQuantity(), 1);
		double limit = ((Number) this.price.getValue()).doubleValue();
		this.buttons.disableControl("CROSS");
		if (this.quote.getSide() == CVS.rfq2.Side.SELL)
			RfqOrderPlacer.placeSellOrderWithListener(contract, qty, limit, this);
		else
			RfqOrderPlacer.placeBuyOrderWithListener(contract, qty, limit, this);
	}

	private void showStatus(String text) {
		SwingUtils.invokeLater(new LabelTextUpdate(this.status, text));
	}

	private String describe(Side side, int quantity, double price) {
		char qualifier = this.quote == null ? ' ' : this.quote.getQualifier();
		return side + " " + quantity + " @ " + PriceConverter.formatValue(price, qualifier);
	}

	@Override
	public void onSelect(int contractIndex) {
		showStatus(Messages.getMessage("RFQ", "Cross") + " (" + contractIndex + " s)");
	}

	@Override
	public void onBuy(Side side, int quantity, double price) {
		showStatus(describe(side, quantity, price));
	}

	@Override
	public void onSell(Side side, int quantity, double price) {
		showStatus(describe(side, quantity, price) + " " + Messages.getMessage("RFQ", "accepted"));
	}

	@Override
	public void onQuote(Side side, int quantity, double price) {
		showStatus(describe(side, quantity, price) + " " + Messages.getMessage("RFQ", "filled"));
	}

	@Override
	public void onDone() {
		for (ClosableView listener : this.listeners)
			listener.onClose();
	}
}
