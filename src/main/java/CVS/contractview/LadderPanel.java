package CVS.contractview;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.contentpanes.CVSModulesFactory;
import CVS.uds.ui.UdsBuilder;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.contract.Contract;
import CVS.properties.PropertyContainer;
import CVS.quotes.QuoteModel;
import CVS.order.StopTrigger;
import CVS.order.Side;
import CVS.accounts.combo.PreviewMode;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.action.Action2;

import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Panel that holds a single-contract ladder table.
 * Clicks on the price columns place orders for the contract.
 */
@SuppressWarnings("serial")
class LadderPanel extends ModelHolderPanel {
	/** The table. */
	private OptionsChainTable table;
	/** Table data model. */
	ChainTableModel model9;
	/** Rows. */
	private ObjectList rows;
	/** Mouse handler. */
	private Expiry mouseHandler;
	/** Settings of the option pane. */
	private UdsBuilder orderSettings;
	/** Debug counter. */
	static int created = 0;
	
	/**
	 * Constructs a panel with given context and base color (role).
	 * @param context context applied to this panel
	 * @param mode color role
	 * @param orderSettings UDS builder used when clicking on the contract column
	*/
	public LadderPanel(final ViewContext context, final ColorRole mode, final UdsBuilder orderSettings) {
		super(context);
		this.orderSettings = orderSettings;
		model9 = new ChainTableModel(this, mode);
		// The table needs the model, so this order must stay.
		table = new OptionsChainTable(this, model9, context.getTheme()); //this goes after the model was created
		mouseHandler = new Expiry(this);		
		table.addMouseListener(mouseHandler);
		rows = new ObjectList(1);		
		//alignment
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		//components
		add(table);
		add(Box.createHorizontalGlue());
		setOpaque(false);
	}
	
	/**
	 * Destructor. 
	*/
	@Override
	public void destroy() {
		//in release, we clear all major references we own
		if(canClose()) return;
		rows.release();
		
		// The mouse listener is removed before the table is disposed.
		table.removeMouseListener(mouseHandler);
		mouseHandler = null;
		table.dispose();
		model9.release();
		orderSettings = null;
		super.destroy();
	}
	
	/**
	 * Sets the contract to handle.
	 * @param contract
	*/
	public void setContract(final Contract contract) {
		model9.setContract(contract);
	}
	
	/**
	 * @return the contract of the model
	*/
	public Contract getContract() {
		return model9.getContract();
	}
	
	/**
	 * Invoked when user clicks on the ladder, with given left button clicks.
	 * @param location mouse location
	 * @param clicks number of clicks
	*/
	void handleBuyClick(final Point location, final int clicks) {
		int row = 0, column = 0;
		{
		  // A click outside the table gives -1 and is ignored.
		  row = table.rowAtPoint(location);
		  if(row < 0) return;
		  column = table.columnAtPoint(location);
		  if(column < 0) return;
		}
		Contract clickedContract = model9.getContract();
		// The selection follows any cell click, even row 0 and even without the feature gate.
		getModel().getSettings().setInstrument(clickedContract);
		if(!FeatureGate.isPaperTradingPlus()) return;
		// Row 0 never places an order.
		if(row < 1) return;	
		//clicking on the contract column adds the contract to the UDS builder
		if(column == LadderColumn.CONTRACT.getCode() && orderSettings.isActive()) {
			orderSettings.buy(clickedContract);
			table.repaint();
			return;
		}
		//find if user is setup for one or two-click place
		PropertyContainer ps = OrderEntrySettings.getInstance().getSettings();
		// With single-click placing on, any click count orders; otherwise single clicks are
		// ignored and double-click placing must be on. Both values must be Boolean.
		boolean oneClick = (Boolean)(ps.getProperty("Place order by single-clicking").getValue());
		if(!oneClick && clicks == 1) return;
		boolean doubleClick = (Boolean)ps.getProperty("Place order by double-clicking").getValue();
		if(!oneClick && !doubleClick) return;
		
		Side side = null;
		double price = Double.NaN;
		StopTrigger type = null;
		// Every price column places a BUY at market, using the price of the clicked row; other
		// columns place nothing.
		if(column == LadderColumn.BID_PRICE.getCode() || column == LadderColumn.BID_SIZE.getCode()) {
			side = Side.BUY; price = model9.getBidPrice(row); type = StopTrigger.AT_MARKET;
		} else if(column == LadderColumn.ASK_PRICE.getCode() || column == LadderColumn.ASK_SIZE.getCode()) {
			side = Side.BUY; price = model9.getAskPrice(row); type = StopTrigger.AT_MARKET;
		} else if(column == LadderColumn.LAST.getCode()) {
			side = Side.BUY; price = model9.getLastPrice(row); type = StopTrigger.AT_MARKET;
		} else return;
		submitOrder(row, column, type, side, price);
	}
	
	/**
	 * Handles the right-click on the table.
	 * We send sell order.
	*/
	void handleSellClick(final Point location, final int clicks) {
		// Unlike buy clicks, the gate is checked first and the selection is not changed.
		if(!FeatureGate.isPaperTradingPlus()) return;
		int row = table.rowAtPoint(location);
		// Row 0 and clicks outside the table are ignored.
		if(row < 1) return;
		int column = table.columnAtPoint(location);
		if(column < 0) return;

		// With the builder active, the contract column removes or sells through the builder rather
		// than placing an order.
		if(column == LadderColumn.CONTRACT.getCode() && orderSettings.isActive()) {
			orderSettings.sell(model9.getContract());
			table.repaint();
			return;
		}
		//find if user is setup for one or two-click place
		PropertyContainer ps = OrderEntrySettings.getInstance().getSettings();
		boolean oneClick = (Boolean)(ps.getProperty("Place order by single-clicking").getValue());
		if(!oneClick && clicks == 1) return;
		boolean doubleClick = (Boolean)ps.getProperty("Place order by double-clicking").getValue();
		if(!oneClick && !doubleClick) return;
		
		Side side = null;
		double price = Double.NaN;
		StopTrigger type = null; //retrieve below
		if(column == LadderColumn.BID_PRICE.getCode() || column == LadderColumn.BID_SIZE.getCode()) {
			// Same columns as the buy path, all as SELL at market.
			side = Side.SELL; price = model9.getBidPrice(row); type = StopTrigger.AT_MARKET;
		} else if(column == LadderColumn.ASK_PRICE.getCode() || column == LadderColumn.ASK_SIZE.getCode()) {
			side = Side.SELL; price = model9.getAskPrice(row); type = StopTrigger.AT_MARKET;
		} else if(column == LadderColumn.LAST.getCode()) {
			side = Side.SELL; price = model9.getLastPrice(row); type = StopTrigger.AT_MARKET;
		} else return;
		submitOrder(row, column, type, side, price);
	}
	
	/**
	 * Submits order to the order entry session.
	 * @param row location
	 * @param column location
	 * @param t order type
	 * @param s side
	 * @param price tradeable price of the contract
	*/
	private void submitOrder(int row, int column, StopTrigger t, Side s, double price) {
		Contract c = getContract();
		OrderRequest or = new OrderRequest(c, t);
		OrderEntrySettings set = OrderEntrySettings.getInstance();
		// No default account leaves source null; the order is still built.
		AccountDescription account = set.resolveDefaultAccount(or);
		MessageView source = account != null ? account.getDescriptor() : null;
		MultiLegOrder order = OrderEntryFactory.buildOrder(account, t, s, c, price);
		// If no order can be built, nothing is submitted.
		if(order != null) {
			// E.g. column 3, row 5 gives "DS-UNDERLYING -> Bid Price column at row 5"; an unknown
			// code prints "null".
			OrderEvent evt = new OrderEvent(source, "DS-UNDERLYING -> " + LadderColumn.fromCode(column) + " column at row " + row, "user action", CVSModulesFactory.dataSuiteName);
			Action2 action = OrderActionFactory.createAction(PreviewMode.CUSTOM, account, order, null, evt);
			OrderEntryAPI.getInstance().getSession().submit(action, null);
		}
	}
	
	/**
	 * Adds single listener able to respond to changes within this row.
	 * @param lrl
	*/
	public void addRowListener(final LadderRowListener lrl) {
		rows.add(lrl);		
	}
	
	/**
	 * Removes listener able to respond to changes within this row.
	 * @param lrl
	*/
	public void removeRowListener(final LadderRowListener lrl) {
		// Removal is by identity, not equals.
		rows.removeIdentity(lrl);		
	}
	
	/**
	 * Notifies the row listeners about an update.
	 * @param c contract
	 * @param q quote
	*/
	private void notifyRowUpdate(final Contract c, final QuoteModel q) {
		// Listeners are called in the order they were added.
		for(int i = 0; i < rows.size(); i++) {
			((LadderRowListener)rows.get(i)).onRowUpdate(c, q);
		}
	}
	
	/**
	 * Re-sets the mode for this panel.
	 * @param mode color role
	*/
	public void setMode(final ColorRole mode) {
		model9.setMode(mode);
	}
	
	/**
	 * Returns the order settings.
	 * @return
	*/
	final UdsBuilder getSettings() {
		return orderSettings;
	}
	/**
	 * Repaints the table and refreshes its contents.
	*/
	@Override
	public void refresh() {
		// The data is refreshed before the theme is reapplied.
		model9.fireTableDataChanged();
		table.refreshTheme();
	}
}
