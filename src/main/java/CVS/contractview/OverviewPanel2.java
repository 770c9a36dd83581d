package CVS.contractview;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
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
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.accounts.combo.PreviewMode;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.action.Action2;

import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Overview table for one contract. Row 0 is the name header, and column 1 of row LAST is the last
 * price cell; clicks on these two cells place orders or pass on the instrument.
 */
class OverviewPanel2 extends ModelHolderPanel {

	/**
	 * Order policy.
	 */
	private UdsBuilder orderPolicy;	
	OverviewTableModel model8;
	private CVS.collections.ObjectList listeners;
	private OverviewTable table;
	private ContractSettings mouseHandler;

	public OverviewPanel2(ViewContext model, UdsBuilder gsopMethod2) {
		super(model);
		

		this.orderPolicy = gsopMethod2;
		
		this.model8 = new OverviewTableModel(this);
		this.table=new OverviewTable(this, model8, model.getTheme());

		this.mouseHandler = new ContractSettings(this);
		this.table.addMouseListener(mouseHandler);

		/*
		 * Prepare layout.
		 */
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(this.table);
		this.add(Box.createVerticalGlue());


		/*
		 * Make it transparent.
		 */
		this.setOpaque(false);

		/*
		 * Create the listener list for instrument propagation
		 */
		this.listeners = new ObjectList(1); // small initial size
	}

	/**
	 * Release the resources and associations held by this one.
	 */
	@Override
	public void dispose() {
		// Nothing is released while canClose() returns true.
		if (this.canClose()) {
			return;
		}

		// Free listeners
		this.listeners.release();

		// Detach the mouse handler before disposing the table, so no click reaches a half-disposed
		// panel.
		this.table.removeMouseListener(mouseHandler);
		this.mouseHandler=null;
				
		this.table.dispose();
		// Detaches the model from the price converter and releases its quote.
		this.model8.markDirty();

		this.orderPolicy=null;


		super.dispose();
	}

	public void setInstrument(Contract instrument) {
		this.model8.setInstrument(instrument);
	}

	public Contract getInstrument() {
		Contract g=this.model8.getInstrument();
		
		return g;
	}
	
	/**
	 * Points outside the table are ignored. The instrument is pushed to the view model before any
	 * action, even for clicks on other rows.
	 */
	final void handleClick(Point pt, int clicks) {
		int row = this.table.rowAtPoint(pt);
		if (row < 0) {
			return;
		}

		int col = this.table.columnAtPoint(pt);
		if (col < 0) {
			return;
		}

		// Pass the instrument on to the model
		this.getModel().getSettings().setInstrument(this.model8.getInstrument());

		if (row == 0) {
			final Contract instrument = this.model8.getInstrument();

			// With the policy active the buy is issued even when no instrument is set. Listeners
			// are notified only for a non-null instrument.
			if (this.orderPolicy.isActive()) {
				this.orderPolicy.buy(instrument);
				this.table.repaint();
			} else {				
				if (instrument != null) {
					this.notifyListeners(instrument);
				}
			}
		} else if (row == OverviewRow.LAST.getCode() && col == 1) {
			if (!FeatureGate.isPaperTradingPlus()) {
				return;
			}
			PropertyContainer container = OrderEntrySettings.getInstance().getSettings();

			// check if allow single/double click is set
			boolean singleClick = (Boolean) container.getProperty("Place order by single-clicking").getValue();
			// With single-click placing off, a single click is ignored, and with both settings off
			// nothing is placed. Example: single=false, double=true, clicks=2 places the order.
			if (!singleClick && clicks == 1) {
				return;
			}
			boolean doubleClick = (Boolean) container.getProperty("Place order by double-clicking").getValue();
			if (!singleClick && !doubleClick) {
				return;
			}

			// Place Buy for last price clicked
			double lastPrice=this.model8.getLastPrice();
			placeOrder(row, col, StopTrigger.AT_MARKET, Side.BUY ,lastPrice);
		}
	}

	/**
	 * Handles the alternate click: on the name row it passes the instrument to the order policy, on the last price it places a sell.
	 * 
	 * @param pt
	 * @param clicks
	 */
	private void handleDoubleClick(Point pt, int clicks) {
		// The entitlement is checked before the row, so without it even row 0 does nothing. A
		// point outside the table gives row -1, which matches neither row and returns.
		if (!FeatureGate.isPaperTradingPlus())
			return;
		
		int row = this.table.rowAtPoint(pt);
		
		if (row == 0) {							
			if (this.orderPolicy.isActive()) {

				final Contract instrument = this.model8.getInstrument();

				this.orderPolicy.sell(instrument);
				this.table.repaint();
			}
			return;
		}
		
		if (row != OverviewRow.LAST.getCode()) {
			return;
		}
		
		
		int col = this.table.columnAtPoint(pt);
		if (col != 1)
			return;
		
		PropertyContainer container = OrderEntrySettings.getInstance().getSettings();

		// check if allow single/double click is set
		boolean singleClick = (Boolean) container.getProperty("Place order by single-clicking").getValue();
		if (!singleClick && clicks == 1) {
			return;
		}
		boolean doubleClick = (Boolean) container.getProperty("Place order by double-clicking").getValue();
		if (!singleClick && !doubleClick) {
			return;
		}

		// Place Sell for last price clicked
		double lastPrice=this.model8.getLastPrice();
		placeOrder(row, col, StopTrigger.AT_MARKET, Side.SELL ,lastPrice);
	}

	/**
	 * Create an order and send it to market at the price provided.
	 * 
	 * @param row
	 * @param column
	 * @param stopTrigger
	 * @param side
	 * @param lastPrice
	 * 
	 */
	private void placeOrder(int row, int column, StopTrigger stopTrigger , Side side, double lastPrice) {
		// Row and column are used only in the order event text. Example: row 1, column 1 gives
		// "DS-OVERVIEW -> 1 column at row Last". The price can be NaN when the quote has no usable
		// value.
		Contract instrument = this.getInstrument();
		OrderRequest req=new OrderRequest(instrument,stopTrigger);
		AccountDescription desc = OrderEntrySettings.getInstance().resolveDefaultAccount(req);
		MessageView reqParams = null;
		// With no default account, reqParams stays null and buildOrder receives a null account. No
		// order means nothing is submitted.
		if(desc != null) {
			reqParams = desc.getDescriptor();
		}
		MultiLegOrder order = OrderEntryFactory.buildOrder(desc, stopTrigger, side, instrument, lastPrice);
		if (order != null) {
			final OrderEvent source = new OrderEvent(
					reqParams, 
					"DS-OVERVIEW -> " + column + " column at row " + OverviewRow.fromCode(row), 
					"user action", 
					CVSModulesFactory.dataSuiteName
			);

			Action2 action = OrderActionFactory.createAction(PreviewMode.CUSTOM, desc, order, null, source);
			OrderEntryAPI.getInstance().getSession().submit(action,null);
		}
	}

	/**
	 * Adds a listener for the selected instrument.
	 * 
	 * @param l
	 */
	public void addListener(InstrumentListener l) {
		this.listeners.add(l);
	}

	/**
	 * Removes a listener for the selected instrument.
	 * 
	 * @param l
	 */
	public void removeListener(InstrumentListener l) {
		// Removes by identity, so an equal but distinct listener stays registered.
		this.listeners.removeIdentity(l);
	}

	/**
	 * @param newInstrument
	 */
	private void notifyListeners(Contract newInstrument) {
		// Listeners are called in registration order on the calling thread.
		for (int i = 0; i < this.listeners.size(); i++) {
			InstrumentListener l = (InstrumentListener) this.listeners.get(i);
			l.onSelect(newInstrument);
		}
	}

	/**
	 * Returns the order policy.
	 * 
	 * @return
	 */
	final UdsBuilder getOrderPolicy() {
		return this.orderPolicy;
	}

	@Override
	public void refresh() {
		this.model8.fireTableDataChanged();
		this.table.refreshTheme();		
	}

}
