/*
 * Shows an option chain under CALLS and PUTS headers in a themed scrolling table and turns clicks
 * on it into order actions. handleBuyClick and handleSellClick take the click point and click
 * count. While the order-entry builder is active, a click near either edge of a strike cell hands
 * that side's contract to the builder. Otherwise a quote cell, subject to the paper-trading gate
 * and the single- and double-click settings, yields a market-trigger order priced from that cell
 * and sent through placeOrder. updateContracts, setChainData and highlightPrice drive the
 * OptionsView model, and highlightPrice schedules a ChainScrollTask for the matching strike row.
 */
package CVS.contractview;

import CVS.FeatureGate;
import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.Contract;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.uds.ui.UdsBuilder;
import CVS.properties.PropertyContainer;
import CVS.accounts.combo.PreviewMode;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.util.SwingUtils;
import CVS.action.Action2;

import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;

class OptionChainPanel extends ModelHolderPanel {

	static int serialCounter = 0;

	/**
	 * Model behind the table, and the source of each row's call and put contracts and prices that
	 * the click handlers read.
	 */
	OptionsView model5;
	private OptionsTable table;
	private OptionChainMouseListener mouseHandler;
	private StripScrollPane scrollPane;
	private UdsBuilder orderEntry;

	private ThemedLabel callsLabel;
	private ThemedLabel putsLabel;

	public OptionChainPanel(ViewContext modelHolder, ColorRole role, UdsBuilder orderEntry) {
		super(modelHolder);

		this.orderEntry = orderEntry;

		model5 = new OptionsView(this, role);
		table = new OptionsTable(this, model5, modelHolder.getTheme());

		callsLabel = new ThemedLabel(this, "CALLS", modelHolder.getTheme());
		putsLabel = new ThemedLabel(this, "PUTS", modelHolder.getTheme());

		mouseHandler = new OptionChainMouseListener(this);

		table.addMouseListener(mouseHandler);

		scrollPane = new StripScrollPane(table, modelHolder.getTheme(), 25);

		// Glue on each side of both labels centres CALLS in the left half of the header and PUTS
		// in the right half.
		ComponentPanel headerPanel = new ComponentPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
		headerPanel.add(Box.createHorizontalGlue());
		headerPanel.add(callsLabel);
		headerPanel.add(Box.createHorizontalGlue());
		headerPanel.add(Box.createHorizontalGlue());
		headerPanel.add(putsLabel);
		headerPanel.add(Box.createHorizontalGlue());
		headerPanel.setOpaque(false);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(headerPanel);
		add(scrollPane);
		add(Box.createVerticalGlue());
		setOpaque(false);
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}

		scrollPane.destroy();
		// The listener comes off before the table is disposed and orderEntry is cleared, so no
		// later click reaches the handlers.
		table.removeMouseListener(mouseHandler);
		mouseHandler = null;

		table.dispose();

		model5.markDirty();

		orderEntry = null;

		super.destroy();
	}

	public void updateContracts(Contract first, Contract second) {
		model5.setSeries(first, second);
	}

	public void highlightPrice(double price) {
		// A negative row from indexOfStrike means there is no matching strike, and the view is
		// left where it is.
		int row = model5.indexOfStrike(price);

		if (row < 0) {
			return;
		}

		final ChainScrollTask task = new ChainScrollTask(this, row);
		SwingUtils.invokeNowOrLater(task);
	}

	void scrollToRow(int row) {
		// Centres the row in the visible area. With 20 visible rows and row 30, newPos is 30 - 10
		// + 1 = 21, and rows near the top clamp to 0.
		int newPos = row - (scrollPane.getVisibleRowCount() >> 1) + 1;

		if (newPos < 0) {
			newPos = 0;
		}

		scrollPane.scrollToRow(newPos);
	}

	/**
	 * Buy path, which also selects the clicked contract as the instrument whenever the cell has
	 * one.
	 */
	void handleBuyClick(Point point, int count) {
		int row = table.rowAtPoint(point);

		if (row < 0) {
			return;
		}

		int col = table.columnAtPoint(point);

		if (col < 0) {
			return;
		}

		double price = Double.NaN;
		Contract contract = null;
		Side side;
		StopTrigger stopTrigger = StopTrigger.AT_MARKET;
		Object quantity = null;

		if(orderEntry.isActive() && col == ChainColumn.STRIKE.getIndex()) {

			// Approximates one column's width from the panel's preferred width, minus one. At 1700
			// px over 17 columns, border is 99, so x mod 99 ≤ 15 counts as the call edge and ≥ 84
			// as the put edge. A click in the middle does nothing, yet still returns.
			int border = (this.getPreferredSize().width / table.getModel().getColumnCount()) - 1;

			if((point.x % border) <= 15 ) { //clicked on the left side of the strike, meaning the call side
				contract = model5.getCallKey(row);
				orderEntry.buy(contract);
				table.repaint();
			} else if((point.x % border) >=  border - 15) { //clicked on the right side of the strike, meaning the put side
				contract = model5.getPutKey(row);
				orderEntry.buy(contract);
				table.repaint();
			}

			return;
		}
		
		// The instrument is set before the paper-trading gate, so it changes even when no order
		// follows.
		contract = model5.getKeyAt(row, col);

		if (contract != null) {
			getModel().getSettings().setInstrument(contract);
		}

		// Without paper-trading access, a click only selects the instrument.
		if (!FeatureGate.isPaperTradingPlus()) {
			return;
		}

		final PropertyContainer settings = OrderEntrySettings.getInstance().getSettings();
		boolean singleClickOrdering = ((Boolean) settings.getProperty("Place order by single-clicking").getValue()).booleanValue();

		if (!singleClickOrdering) { //no single-click order placing
			if (count == 1) {
				return;
			}
		}

		// Net rule: with single-click on, any click count goes on. With it off, only a multi-click
		// count goes on, and only when double-click ordering is on.
		final boolean doubleClickOrdering = ((Boolean) settings.getProperty("Place order by double-clicking").getValue()).booleanValue();

		if (!(singleClickOrdering || doubleClickOrdering)) { //no double-click order placing neither
			return;
		}

		// Bid, ask and size columns map to that side's bid or ask price and contract, and Last
		// maps to the last price. Every branch here buys at a market trigger, while volume, high,
		// low and strike columns place nothing.
		if (col == ChainColumn.CALL_BID_PRICE.getIndex() ||
				col == ChainColumn.CALL_BID_SIZE.getIndex()) {
			side = Side.BUY;
			price = model5.getCallBid(row);
			contract = model5.getCallKey(row);
			stopTrigger = StopTrigger.AT_MARKET;
		}
		else if (col == ChainColumn.PUT_BID_PRICE.getIndex() ||
				col == ChainColumn.PUT_BID_SIZE.getIndex()) {
			side = Side.BUY;
			price = model5.getPutBid(row);
			contract = model5.getPutKey(row);
			stopTrigger = StopTrigger.AT_MARKET;
		}
		else if (col == ChainColumn.CALL_ASK_PRICE.getIndex() ||
				col == ChainColumn.CALL_ASK_SIZE.getIndex()) {
			side = Side.BUY;
			price = model5.getCallAsk(row);
			contract = model5.getCallKey(row);
			stopTrigger = StopTrigger.AT_MARKET;
		}
		else if (col == ChainColumn.PUT_ASK_PRICE.getIndex() ||
				col == ChainColumn.PUT_ASK_SIZE.getIndex()) {
			side = Side.BUY;
			price = model5.getPutAsk(row);
			contract = model5.getPutKey(row);
			stopTrigger = StopTrigger.AT_MARKET;
		}
		else if (col == ChainColumn.CALL_LAST.getIndex()) {
			side = Side.BUY;
			price = model5.getCallLast(row);
			contract = model5.getCallKey(row);
			stopTrigger = StopTrigger.AT_MARKET;
		}
		else if (col == ChainColumn.PUT_LAST.getIndex()) {
			side = Side.BUY;
			price = model5.getPutLast(row);
			contract = model5.getPutKey(row);
			stopTrigger = StopTrigger.AT_MARKET;
		}
		else {
			return;
		}

		placeOrder(row, col, contract, stopTrigger, side, price);
	}

	/**
	 * Mirrors handleBuyClick with Side.SELL. The paper-trading gate comes first, so without it
	 * even the strike shortcut is skipped, and this path never changes the selected instrument.
	 */
	void handleSellClick(Point point, int count) {
		if (!FeatureGate.isPaperTradingPlus()) {
			return;
		}

		int row = table.rowAtPoint(point);

		if (row < 0) {
			return;
		}

		int col = table.columnAtPoint(point);

		if (col < 0) {
			return;
		}

		if(orderEntry.isActive() && col == ChainColumn.STRIKE.getIndex()) {

			int border = (this.getPreferredSize().width / table.getModel().getColumnCount()) - 1;
			Contract contract = null;

			if((point.x % border) <= 15 ) { //clicked on the left side of the strike, meaning the call side
				contract = model5.getCallKey(row);
				orderEntry.sell(contract);
				table.repaint();
			} else if((point.x % border) >=  border - 15) { //clicked on the right side of the strike, meaning the put side
				contract = model5.getPutKey(row);
				orderEntry.sell(contract);
				table.repaint();
			}

			return;
		}
		
		final PropertyContainer settings = OrderEntrySettings.getInstance().getSettings();
		boolean singleClickOrdering = ((Boolean) settings.getProperty("Place order by single-clicking").getValue()).booleanValue();

		if (!singleClickOrdering) { //no single-click order placing
			if (count == 1) {
				return;
			}
		}

		final boolean doubleClickOrdering = ((Boolean) settings.getProperty("Place order by double-clicking").getValue()).booleanValue();

		if (!(singleClickOrdering || doubleClickOrdering)) { //no double-click order placing neither
			return;
		}

		double price = Double.NaN;
		Contract contract = null;
		Side side;
		StopTrigger stopTrigger = StopTrigger.AT_MARKET;
		Object quantity = null;

		if (col == ChainColumn.CALL_BID_PRICE.getIndex() ||
				col == ChainColumn.CALL_BID_SIZE.getIndex()) {
			side = Side.SELL;
			price = model5.getCallBid(row);
			contract = model5.getCallKey(row);
			stopTrigger = StopTrigger.AT_MARKET;
		}
		else if (col == ChainColumn.PUT_BID_PRICE.getIndex() ||
				col == ChainColumn.PUT_BID_SIZE.getIndex()) {
			side = Side.SELL;
			price = model5.getPutBid(row);
			contract = model5.getPutKey(row);
			stopTrigger = StopTrigger.AT_MARKET;
		}
		else if (col == ChainColumn.CALL_ASK_PRICE.getIndex() ||
				col == ChainColumn.CALL_ASK_SIZE.getIndex()) {
			side = Side.SELL;
			price = model5.getCallAsk(row);
			contract = model5.getCallKey(row);
			stopTrigger = StopTrigger.AT_MARKET;
		}
		else if (col == ChainColumn.PUT_ASK_PRICE.getIndex() ||
				col == ChainColumn.PUT_ASK_SIZE.getIndex()) {
			side = Side.SELL;
			price = model5.getPutAsk(row);
			contract = model5.getPutKey(row);
			stopTrigger = StopTrigger.AT_MARKET;
		}
		else if (col == ChainColumn.CALL_LAST.getIndex()) {
			side = Side.SELL;
			price = model5.getCallLast(row);
			contract = model5.getCallKey(row);
			stopTrigger = StopTrigger.AT_MARKET;
		}
		else if (col == ChainColumn.PUT_LAST.getIndex()) {
			side = Side.SELL;
			price = model5.getPutLast(row);
			contract = model5.getPutKey(row);
			stopTrigger = StopTrigger.AT_MARKET;
		}
		else {
			return;
		}

		placeOrder(row, col, contract, stopTrigger, side, price);
	}

	/**
	 * Resolves the default account for a request built from the contract and trigger, then builds
	 * the order. Only a non-null order is wrapped in a CUSTOM-preview action, whose event text
	 * names the column label and row, for example "DS-OPTIONS -> Bid Price column at row 4".
	 */
	private void placeOrder(int row, int col, Contract contract, StopTrigger stopTrigger, Side side, double price) {
		OrderRequest context = new OrderRequest(contract, stopTrigger);
		AccountDescription defaultAccount = OrderEntrySettings.getInstance().resolveDefaultAccount(context);
		// With no default account, the event gets a null descriptor and buildOrder receives a null
		// account.
		MessageView order = defaultAccount != null ? defaultAccount.getDescriptor() : null;

		MultiLegOrder orderr = OrderEntryFactory.buildOrder(defaultAccount, stopTrigger, side, contract, price);

		if (orderr != null) {

			final OrderEvent event = new OrderEvent(order,
													"DS-OPTIONS -> " + ChainColumn.fromIndex(col) + " column at row "
															+ row, "user action", CVSModulesFactory.dataSuiteName);

			final Action2 action = OrderActionFactory.createAction(PreviewMode.CUSTOM, defaultAccount, orderr, null, event);
			OrderEntryAPI.getInstance().getSession().perform(action, null);
		}
	}

	public void setChainData(ColorRole role) {
		model5.setPriceMode(role);
	}

	final UdsBuilder getOrderEntry() {
		return orderEntry;
	}
	
	/**
	 * Refires the model data and then reapplies theme styling to the scroll pane, the table and
	 * both labels.
	 */
	@Override
	public void refresh() {
		model5.fireTableDataChanged();
		scrollPane.refreshAppearance();
		table.refreshTheme();
		callsLabel.refreshStyle();
		putsLabel.refreshStyle();
	}
}
