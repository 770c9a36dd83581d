package CVS.contractview;

import CVS.FeatureGate;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.uds.ui.UdsBuilder;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.accounts.combo.PreviewMode;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.properties.PropertyContainer;
import CVS.action.Action2;

import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;

/** Shows strategy rows in an instance of <code>StrategyQuoteTable</code> and handles clicks on its cells.
  *
  * @see StrategyQuoteTable
  */

class StrategyTablePanel extends ModelHolderPanel {

	/**
	 * Holds StrategyRowListener instances, notified when a contract cell selects a row.
	 */
	private ObjectList listeners;

	static int instanceCount = 0;
	
	StrategyRowModel rowModel;
	private StrategyQuoteTable table;
	private StrategyMouseHandler mouseHandler;
	private StripScrollPane tableScroll;
	
	private UdsBuilder orderActions;

	/**
	 * orderActions must be non-null; both click handlers call isActive on it without a check.
	 */
	public StrategyTablePanel(ViewContext theview, ColorRole role, UdsBuilder orderActions) {
		super (theview);
		
		this.orderActions = orderActions;

		rowModel = new StrategyRowModel(this, role);

		table = new StrategyQuoteTable(this, rowModel, theview.getTheme());
		
		mouseHandler = new StrategyMouseHandler(this);
		// The mouse handler calls back into handleBuyClick and handleSellClick for clicks on this table.
		table.addMouseListener(mouseHandler);

		tableScroll = new StripScrollPane (table, theview.getTheme());
		
		setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));

		add (tableScroll);
		// The glue keeps the table at the top when the panel is taller than the table.
		add (Box.createVerticalGlue());

		setOpaque(false);

		listeners = new ObjectList (1);
	}

	@Override
	public void destroy() {
		if (canClose())
		{
			return;
		}

		listeners.release ();
		tableScroll.destroy ();
		
        // The mouse handler is detached before the table is disposed.
        table.removeMouseListener(mouseHandler);
        mouseHandler = null;
        
        table.dispose ();
        rowModel.clear ();

        orderActions = null;

        super.destroy ();
	}

	///// METHODS
	
        /** Sets the contract for which all cells will render their prices.
          * @param thecontract The new contract to be used for all price calculations
          */
    
	public void showStrategy(Contract thecontract)
	{
		rowModel.setContract(thecontract);
	}

    /** Sets the item type for which all cells will render their prices.
      * @param theitem The new strategy item type
      */
    
	public void showStrategyItem (StrategyType theitem)
	{
		rowModel.setStrategyType(theitem);
	}

	/**
	  * Reloads the rows of the table.
	  */

	public void reloadTable() {
		table.reloadRows();
	}
        
    /////////////////////////////////////////////////////////////////////////////////////
    // HANDLERS

	/** Called by an instance of <code>StrategyMouseHandler</code> if a buy-click event is detected in the clicked row and cell.
	  * @param point The x-y coordinate within the table depicting the row-cell that was clicked
	  * @param absClickCount The number of mouse clicks
	  */
    
	final void handleBuyClick(Point point, int absClickCount)
	{
		// Find out which row was clicked
    	
        int row = table.rowAtPoint(point);
    
        // Clicks outside any row or column are ignored.
        if (row<0)
        {
            return;
        }

        int col = table.columnAtPoint(point);
    
        if (col<0)
        {
            return;
        }

        Contract rowContract = rowModel.getRowValue(row);

        // An empty row falls back to the default contract, so a selection is always made.
        if (rowContract==null)
        {
        	rowContract = rowModel.getDefaultContract();
        }

        // Set the selected contract
        
    	getModel().getSettings().setInstrument(rowContract);

        // Make the strategy item the selected row if the column is the item column.
        
        if (col==StrategyColumn.CONTRACT.getIndex())
        {
        	// While order actions are active, a contract-cell click buys at once. Otherwise it
        	// selects the row, unless the product type is 19.
        	if (orderActions.isActive())
        	{
        		orderActions.buy(rowContract);
        	}
        	else if (ProductConfig.getProductType() != 19)
            {
                // Unlike the selection above, row selection and notification need a real row
                // value, with no default.
                Strategy rowValue = rowModel.getRowValue(row);

                if (rowValue!=null)
                {
                    // Select the cell
                
                    table.selectCell (row, col);
     
                    // Notify item listeners
                    notifyRowListeners(rowValue);
                }              
            }
        }
        else
        {
            // Price-cell clicks place orders only when the paper-trading-plus feature is on.
            if (!FeatureGate.isPaperTradingPlus())
            {
                return;
            }

            /////////////////////////////////////////////////////////////////
            // Get the property container
            
            PropertyContainer container = OrderEntrySettings.getInstance().getSettings();
        	
            // Both settings are read on every click. With single-click placing on, any click
            // orders; with it off, a double click also needs double-click placing on.
            boolean singleClick = (Boolean)container.getProperty("Place order by single-clicking").getValue();
        	
            if (!singleClick && absClickCount==1)
        	{
            	// Single clicks are ignored in this case
            		
            	return;
        	}

            boolean dbClick = (Boolean)container.getProperty("Place order by double-clicking").getValue();
                
            if (!singleClick && !dbClick)
            {
            	return;
            }

            /////////////////////////////////////////////////////////////
            // Extract the price and order type
            
            double price = Double.NaN;
            StopTrigger trigger = StopTrigger.AT_MARKET;
            Side side = null;

        	// Bid, ask and last cells each supply their own price. In this method the trigger is
        	// always at market and the side is always buy.
        	if (col==StrategyColumn.BID_PRICE.getIndex() || col==StrategyColumn.BID_SIZE.getIndex())
            {
            	price = rowModel.getBidPrice(row);
             	trigger = StopTrigger.AT_MARKET;
             	side = Side.BUY;
			}
                else
                    if (col==StrategyColumn.ASK_PRICE.getIndex() || col==StrategyColumn.ASK_SIZE.getIndex())
                    {
                        price = rowModel.getAskPrice(row);
                        trigger = StopTrigger.AT_MARKET;
 	                    side = Side.BUY;
			}
                        else if (col==StrategyColumn.LAST.getIndex() || col==StrategyColumn.NET_CHANGE.getIndex())
                    {
                        price = rowModel.getLastPrice(row);
                        trigger = StopTrigger.AT_MARKET;
 	                    side = Side.BUY;
                    }
                    else
                    {
                        // Other columns, such as high, low and volume, place nothing.
                        return;
                    }    

            /////////////////////////////////////////////////
            // Place the order
            
            placeOrder(row, col, trigger, side, price);
        }
	}
	
        /** Handles a sell-click event detected in the clicked row and cell.
	  * @param point The x-y coordinate within the table depicting the row-cell that was clicked
	  * @param absClickCount The number of mouse clicks
	  */
        
	final void handleSellClick(Point point, int absClickCount)
	{
            // Abort unless the feature is enabled
        
            if (!FeatureGate.isPaperTradingPlus())
            {
                // Unlike the buy path, this gate also blocks contract-cell sells made through
                // orderActions.
                return;
            }

            // Find out which row was clicked
        
            int row = table.rowAtPoint(point);
    
            if (row<0)
            {
                return;
            }

            int col = table.columnAtPoint(point);
    
            if (col<0)
            {
                return;
            }

            /////////////////////////////////////////////////////////////////
            // Get the property container
            
            PropertyContainer container = OrderEntrySettings.getInstance().getSettings();
        	
            boolean singleClick = (Boolean)container.getProperty("Place order by single-clicking").getValue();
        	
            if (!singleClick && absClickCount==1)
        	{
            	// Single clicks are ignored in this case
            		
            	return;
        	}

            boolean dbClick = (Boolean)container.getProperty("Place order by double-clicking").getValue();
                
            if (!singleClick && !dbClick)
            {
            	return;
            }

            /////////////////////////////////////////////////////////////
            // Extract the price and order type
            
            double price = Double.NaN;
            Side side = null;
            StopTrigger trigger = StopTrigger.AT_MARKET;
                
            // While order actions are active, a contract-cell click sells the row contract, or the
            // default contract when the row is empty.
            if (col==StrategyColumn.CONTRACT.getIndex())
            {
            	if (orderActions.isActive())
            	{
            		Contract contract = (Contract)rowModel.getRowValue(row);
            		
            		if (contract == null) {
            			contract = rowModel.getDefaultContract();
            		}
            		
            		orderActions.sell(contract);
            		
            		return;
            	}

            	return;
            }
            else
        	{
                if (col==StrategyColumn.BID_PRICE.getIndex() || col==StrategyColumn.BID_SIZE.getIndex())
                {
                    price = rowModel.getBidPrice(row);
                    side = Side.SELL;
                }
                else if (col==StrategyColumn.ASK_PRICE.getIndex() || col==StrategyColumn.ASK_SIZE.getIndex())
                {
                    price = rowModel.getAskPrice(row);
                    side = Side.SELL;
                }
                else if (col==StrategyColumn.LAST.getIndex() || col==StrategyColumn.NET_CHANGE.getIndex())
                {
                    price = rowModel.getLastPrice(row);
                    side = Side.SELL;
                }
                else
                {
                    return;
                }
            }

            placeOrder(row, col, trigger, side, price);
	}

    /**
     * Re-reads the row, so a row that has no value by now places nothing.
     */
    private void placeOrder(int row, int col, StopTrigger trigger, Side side,
                            double price) {

        Strategy theitem =
            rowModel.getRowValue(row);

        if (theitem == null) {
            return;
        }
        
        OrderRequest request = new OrderRequest(theitem, trigger);

        // Resolve the default account
        
        AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(request);
        // With no resolved account, the message view is null as well.
        MessageView msgView = account != null ? account.getDescriptor() : null;
                
        MultiLegOrder cvsOrder =
            OrderEntryFactory.buildOrder(account, trigger,
                                         side, theitem, price);

        // When the factory builds no order, nothing is sent.
        if (cvsOrder != null)
        {
            // The event names the column label and row, for example "DS-STRATEGIES -> Bid Price
            // column at row 3".
            OrderEvent evt = new OrderEvent(msgView, "DS-STRATEGIES -> " + StrategyColumn.fromIndex(col) + " column at row " + row, "user action", CVSModulesFactory.dataSuiteName);
            Action2 action = OrderActionFactory.createAction(PreviewMode.CUSTOM, account, cvsOrder, null, evt);

            OrderEntryAPI.getInstance().getSession().run(action, null);
        }
    }

    /// SETTERS

	public void setSource(ColorRole role)
	{
		rowModel.setSource(role);
	}

	///// LISTENERS

	/**
	  * Adds an {@link StrategyRowListener} that will receive notifications when a row is selected.
	  */

	public void addRowListener(StrategyRowListener thelistener)
	{
		listeners.add(thelistener);
	}

	/**
	  * Removes the {@link StrategyRowListener} supplied
	  */

	public void removeRowListener(StrategyRowListener thelistener)
	{
		// Removal is by identity, so an equal but distinct listener stays registered.
		listeners.removeIdentity(thelistener);
	}
        
	private void notifyRowListeners(Strategy strategyItem)
	{
		// Listeners are called in registration order.
		for (int i=0;i<listeners.size();i++)
		{
			StrategyRowListener listener = (StrategyRowListener)listeners.get(i);
			listener.onRowUpdated(strategyItem);
		}
	}

    /** Refreshes the contents of the table.
	  */
	
	@Override
	public void refresh() {
		// The data change is fired first, so layout and scroll-pane updates work from the new
		// rows.
		rowModel.fireTableDataChanged();
		table.updateLayout();
		tableScroll.refreshAppearance();
	}
}
