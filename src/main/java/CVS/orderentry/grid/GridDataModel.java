/*
 * Holds the order grid's rows and runs grid placement. orderGrid holds the rows, with each
 * multi-leg item followed by its leg rows. placedGrid holds the items sent in the current send or
 * park pass. sendGrid and parkGrid fill placedGrid, mark items UNPLACED and pass their orders to
 * placeOrders. Off the event thread, placeOrders asks for confirmation through ConfirmPlaceTask,
 * queues an OrderRemovalTask per order and finally calls removePlacedOrders, which drops rows that
 * ended PLACED or PARKED with an order number. placeOrder performs a single placement, and
 * onOrderPlaced copies its result onto placedGrid items whose ticket text matches.
 * GridRefreshListeners are told after row changes, and SettingsVisitors receive the XML that
 * saveOrders builds.
 */
package CVS.orderentry.grid;

import CVS.CVSApplication;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.order.action.OrderActionFactory;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.TicketAccountPair;
import app.order.text.OrderStatusHelper;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LoaderTask;
import CVS.util.SwingUtils;
import CVS.action.Action2;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * 
 * This class holds the orders grid data model. 
 *
 */
public class GridDataModel extends LifecycleObject
{
	/*====================================================[ MEMBER VARIABLES ]====*/

	private ObjectList placedGrid;
	/**
	 * Displayed rows: a parent item followed directly by its legs, as added by addOrder and
	 * loadOrders. Items placed in the current pass are tracked separately in placedGrid, which
	 * only sendGrid and parkGrid fill.
	 */
	private ObjectList orderGrid;
	/**
	 * GridRefreshListener instances, called through notifyListeners after the rows change.
	 */
	private ObjectList listeners;
	/**
	 * SettingsVisitor instances that receive the XML node built by saveOrders.
	 */
	private ObjectList observers;
	/**
	 * Fetched once here; placeOrder uses it for the session that performs actions and for
	 * re-reading order entries while polling.
	 */
	private OrderEntryAPI orderManager;
	private String gridName;
	
	public GridDataModel()
	{
	    orderManager = OrderEntryAPI.getInstance();
        placedGrid = new ObjectList();
        orderGrid = new ObjectList();
        new ObjectList();
        listeners = new ObjectList();
        observers = new ObjectList();
	}
	
    @Override
    public void release()
    {
        // Only the two item lists are released; the listener and observer lists are left as they
        // are.
        placedGrid.release();
        orderGrid.release();
    }
    
    public void setGridName( String gridName )
    {
        // Used only as a prefix in the log lines this class writes.
        this.gridName = gridName;
    }
    
    public String getGridName()
    {
        return gridName;
    }
    
    public void addListener( GridRefreshListener listener )
    {
        listeners.add( listener );
    }
    
    public void removeListener( GridRefreshListener listener )
    {
        listeners.removeIdentity( listener );
    }
    
    public void notifyListeners()
    {
        // Listeners are called synchronously on the caller's thread, so a slow refresh delays the
        // method that triggered it.
        for( GridRefreshListener listener : (Iterable<GridRefreshListener>) listeners )
            listener.refresh();
    }
    
    public void addObserver( SettingsVisitor o )
    {
        observers.add( o );
    }
    
    public void removeObserver( SettingsVisitor o )
    {
        observers.removeIdentity( o );
    }
    
    public void notifyObservers( XmlNode settings )
    {
        // Each observer gets the same node object, so a change one observer makes to it is seen by
        // the observers after it.
        for( SettingsVisitor observer : (Iterable<SettingsVisitor>) observers )
            observer.visit( settings );
    }
    
    public void addOrder( MultiLegOrder spreadOrder, AccountDescription accountData, MessageView messageView )
    {
        // The parent row is appended first and its legs right after it, which keeps the
        // parent-then-legs layout that loadOrders and removeOrder also use.
        OrderGridItem item = new OrderGridItem( spreadOrder, accountData, messageView );
        orderGrid.add( item );
        OrdersGridLog.log( "(" + gridName + ") Adding order grid item: " + item );
        if( item.getLegs().size() > 0 )
        {
            for( int i = 0; i < item.getLegs().size(); i++ )
            {
                OrderGridItem leg = (OrderGridItem) item.getLegs().get(i);
                orderGrid.add( leg );
            }
        }
        
        // The blank log line separates entries. Listeners are notified once, after the parent and
        // all its legs are in.
        OrdersGridLog.log( " " );
        notifyListeners();
    }
    
    void removeOrder( OrderGridItem item )
    {
        // A null item is ignored and no listener is notified.
        if( item != null )
        {
            ObjectListView items = item.getLegs();
            if( items != null && items.size() > 0 )
            {
                for( int i = 0; i < items.size(); i++ )
                {
                    // Only legs actually present in orderGrid are removed; the parent is removed
                    // afterwards and listeners are notified once.
                    if( orderGrid.indexOf( (OrderGridItem) items.get(i) ) > -1 )
                    {
                        orderGrid.removeIdentity( (OrderGridItem) items.get(i) );
                    }
                }
            }
            orderGrid.removeIdentity( item );
            notifyListeners();
        }
    }
	
	public void loadOrders( XmlNode settings )
	{
	    try
	    {
	        // Null settings does nothing and notifies no one. Rows already in the grid are not
	        // cleared, so loading appends to them.
	        if( settings != null )
	        {
	            // The frame title is read only for the log header.
	            String title = settings.getAttribute( "frameTitle" );
	            Vector xmlOrders = settings.getChildren();
	            OrdersGridLog.log( "(" + title +") Loading orders grid: " );
	            for( int i = 0; i < xmlOrders.size(); i++ )
	            {
                    XmlNode child = (XmlNode)xmlOrders.elementAt(i);
                    OrderGridItem item = OrdersGridUtil.fromXml( child );
                    // Children that OrdersGridUtil.fromXml turns into null are skipped, so one
                    // unreadable entry does not stop the rest.
                    if( item != null )
                    {
                        OrdersGridLog.log( item.toString() );
                        orderGrid.add( item );
                        // Legs are re-added right after their parent, matching the layout addOrder
                        // produces.
                        if( item.hasLegs() == true )
                        {
                            for( int j = 0; j < item.getLegs().size(); j++ )
                            {
                                OrderGridItem leg = (OrderGridItem) item.getLegs().get(j);
                                orderGrid.add( leg );
                            }
                        }
                    }
	            }
	            OrdersGridLog.log( " " );
	            notifyListeners();
	        }
	    }
	    catch( Throwable t )
	    {
	        // If any child throws, rows added before it stay in the grid but listeners are not
	        // notified.
	        ErrorReporter.report( t, getClass(), "GridDataModel.loadOrdersGridFromFile()" );
	    }
	}
	
	/**
	 * Creates the xml node with the grid items and passes it to the observers
	 * 
	 * @param frameTitle - title of the frame/window that saves the layout
	 */
	public void saveOrders( String frameTitle )
	{
	    try
	    {
            // The root carries the frame title as the frameTitle attribute, which loadOrders reads
            // back; each item becomes one child node.
            XmlNode root = new XmlNode( "ordersGrid" );
            root.setAttribute( "frameTitle", frameTitle );
            
            OrdersGridLog.log( "(" + frameTitle + ") Saving orders grid: " );
            
            // Every row, leg rows included, is visited and logged. Only rows with a non-null
            // account are written.
            for( int i = 0; i < orderGrid.size(); i++ )
            {
                OrderGridItem item = (OrderGridItem)orderGrid.get(i);
                OrdersGridLog.log( item.toString() );
                if( item.getAccount() != null )
                {
                    XmlNode child = OrdersGridUtil.toXml( item );
                    root.addChild( child );
                }
            }
            
            // The log is flushed before the observers run, so the saved-items entries are written
            // even if an observer throws.
            OrdersGridLog.flushAll();
            notifyObservers( root );
	    }
	    catch( Throwable t )
	    {
	        ErrorReporter.report( t, getClass(), "GridDataModel.saveOrdersGridToFile()" );
	    }
	}
	
	ObjectList getOrderGrid()
	{
	    // Returns the live list rather than a copy; changes made through it do not notify the
	    // listeners.
	    return orderGrid;
	}
	
    /**
     * Place orders from the grid.
     * The items to be placed are marked as unplaced and the listeners are notified.
     */
    public void sendGrid()
    {
        // Clearing first limits placedGrid to the items of this send, which removePlacedOrders
        // later works through.
        placedGrid.clear();
        // Collects the MultiLegOrder objects to send, while placedGrid collects the matching grid
        // items.
        ObjectList orderToPlace = new ObjectList();
        try
        {
            OrdersGridLog.log( "(" + gridName + ") Send Grid - order items to be placed from frame: " );
            for( int i = 0; i < orderGrid.size(); i++ )
            {
                OrderGridItem item = (OrderGridItem) orderGrid.get(i);
                MultiLegOrder spreadOrder = item.getSpreadOrder();
                // Rows whose spread order is null are neither sent nor marked.
                if( spreadOrder != null )
                {
                    orderToPlace.add( spreadOrder );
                    // Removes the PARKED flag that parkGrid adds, so an order parked earlier is
                    // not sent with it.
                    if( spreadOrder.hasAccount( OrderFeature.PARKED ) )
                        spreadOrder.removeAccount( OrderFeature.PARKED );
                    
                    // The parent and each of its legs get UNPLACED, which the listeners show
                    // before placement starts.
                    item.setStatus( OrderItemStatus.UNPLACED );
                    OrdersGridLog.log( item.toString() );
                    placedGrid.add( item );
                    if( item.hasLegs() )
                    {
                        ObjectListView legs = item.getLegs();
                        for( int k = 0; k < legs.size(); k++ )
                        {
                            OrderGridItem leg = (OrderGridItem) legs.get(k);
                            leg.setStatus( OrderItemStatus.UNPLACED );
                        }
                    }
                }
            }
            OrdersGridLog.flushAll();
        }
        catch( Throwable t )
        {
            // An error stops the collection, but listeners are still notified and the orders
            // gathered so far are still placed.
            ErrorReporter.report( t, getClass(), "GridDataModel.sendGrid()" );
        }
        
        // show the order status
        notifyListeners();
        
        // place orders
        placeOrders( orderToPlace );
    }
    
    /**
     * Sets the orders grid to be parked. Places the orders that can be parked, and shows an error
     * message for the orders that cannot be parked.
     */
    public void parkGrid()
    {
        try
        {
            // As in sendGrid, placedGrid then holds only the items parked in this pass.
            placedGrid.clear();
            ObjectList orderToPark = new ObjectList(0);
            ObjectList orderCannotPark = new ObjectList(0);
            
            // A missing setting unboxes null and throws, which the outer catch reports, so nothing
            // is parked.
            boolean showParkOption = ( Boolean )OrderEntrySettings.getInstance().getValue( "order preview - show park order option" );
            
            OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
            
            int orderIndex = 0;
            
            // The header is logged before the loop, and each row that has pricing is logged under
            // it, whichever branch it took.
            OrdersGridLog.log( "(" + gridName + ")The following orders could not be parked(reason: account could not be obtained): " );
            
            // collect the orders that can be parked and the orders that can't
            for( int i = 0; i < orderGrid.size(); i++ )
            {
                // Each row is handled in its own try, so one failing row does not stop the others.
                MultiLegOrder spreadOrder = ( (OrderGridItem) orderGrid.get(i) ).getSpreadOrder();
                try
                {
                    if( spreadOrder != null )
                    {
                        Security pricing = spreadOrder.getPricing();
                        if( pricing != null )
                        {
                            // The account is looked up from the order's pricing. When none is
                            // found, the order is neither parked nor listed as unparkable; it is
                            // only logged.
                            AccountDescription accountData = OrderEntryAPI.getInstance().getAccountForRef( pricing );
                            if( accountData != null )
                            {
                                boolean isParked = orderEntryAPI.isAccountParked( accountData );
                                // Both must hold. For example, with the setting false, every order
                                // with a resolved account goes into orderCannotPark and nothing is
                                // parked.
                                if( showParkOption && isParked )
                                {
                                    // Adds the PARKED flag that sendGrid removes, marking this
                                    // order for parking when it is placed.
                                    spreadOrder.addAccount( OrderFeature.PARKED );
                                    orderToPark.add( spreadOrder );
                                    
                                    ( (OrderGridItem) orderGrid.get(i) ).setStatus( OrderItemStatus.UNPLACED );
                                    if( ( (OrderGridItem) orderGrid.get(i) ).hasLegs() )
                                    {
                                        ObjectListView orderLegs = ( (OrderGridItem) orderGrid.get(i) ).getLegs();
                                        for( int j = 0; j < orderLegs.size(); j++ )
                                        {
                                            OrderGridItem leg = (OrderGridItem) orderLegs.get(j);
                                            leg.setStatus( OrderItemStatus.UNPLACED );
                                        }
                                    }
                                    // Parent and legs are set to UNPLACED above and the parent is
                                    // tracked in placedGrid, as in sendGrid.
                                    placedGrid.add( (OrderGridItem) orderGrid.get(i) );
                                }
                                else
                                {
                                    orderCannotPark.add( spreadOrder );
                                }
                            }
                            OrdersGridLog.log( ( (OrderGridItem) orderGrid.get(i) ).toString() );
                        }
                    }
                }
                catch( Throwable t )
                {
                    // The report names the row's account; the loop then moves on to the next row.
                    ErrorReporter.report( t, getClass(), "GridDataModel - parkGrid - cannot process account: " +
                                ( (OrderGridItem) orderGrid.get(i) ).getAccount() );
                }
            }
            if( orderCannotPark.size() > 0 )
            {
                // One line per unparkable order, after a two-line header.
                StringBuilder buff = new StringBuilder();
                buff.append( "The folowing orders cannot be parked: " );
                buff.append( "\n" );
                buff.append( "\r\n" );
                for( int i = 0; i < orderCannotPark.size(); i++ )
                {
                    MultiLegOrder spreadOrder = (MultiLegOrder) orderCannotPark.get(i);
                    buff.append( spreadOrder.toString() );
                    buff.append( "\n" );
                }
                String contentString = null;
                if( buff.length() > 0 )
                {
                    contentString = buff.toString();
                    OrdersGridLog.log( contentString );
                }
                if( contentString != null )
                {
                    // The list is shown in an info-level message window whose title is the
                    // localized Order Entry Error message.
                    MessageWindow errorWindow = new MessageWindow( contentString, MessageWindow.infoLevel );
                    errorWindow.showPopupTitled( CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage( "OrderEntry", "Order Entry Error" ), true );
                    errorWindow.closeDialog();
                }
            }
            
            // done with error messages, place the remaining orders
            if( orderToPark.size()> 0 )
            {
                // Unlike sendGrid, listeners are not notified before these orders are placed.
                OrdersGridLog.log( "(" + gridName + ") Park Grid - park orders grid: " + orderToPark );
                placeOrders( orderToPark );
            }
            OrdersGridLog.flushAll();
        }
        catch( Throwable t )
        {
            ErrorReporter.report( t, getClass(), "OETicketContentPane() - parkGrid()" );
        }
    }
	
    /**
     * Clears the entire grid.
     */
    public void clearGrid()
    {
        // Only orderGrid is cleared; placedGrid keeps any items from a pass in progress.
        OrdersGridLog.log( "(" + gridName + ") Clear Grid - removed orders grid items: " + orderGrid );
        OrdersGridLog.log( " " );
        orderGrid.clear();
        notifyListeners();
    }
    
    private OrderPlacedInfo extractPlacedInfo( Object result )
    {
        OrderPlacedInfo placedInfo = null;
        try
        {
            // The result is expected to be an ObjectListView. Only its first element is used, and
            // only if it is an OrderPlacedInfo; an empty list or another type gives null.
            ObjectListView returnList = ( ObjectListView )result;
            if( returnList.size() > 0 )
            {
                Object first = returnList.first();
                if( first instanceof OrderPlacedInfo )
                {
                    placedInfo = ( OrderPlacedInfo )first;
                }
            }
        }
        catch( Throwable t )
        {
            // A result of another type raises a cast error, which is reported, and null is
            // returned.
            ErrorReporter.report( t, getClass(), "GridDataModel - extract order placed info" );
        }
        return placedInfo;
    }
    
    /**
     * Sends the orders to the server
     * @param orderList  -  list of orders to be placed
     */
    void placeOrders( ObjectList orderList )
    {
        // The non-event-thread branch blocks on invokeAndWait for the confirmation dialog, so on
        // the event thread the work is submitted to the OrdersGrid context as a PlaceOrdersTask.
        if( SwingUtils.isOnEventThread() )
        {
            ContextRegistry.getOrCreateInstance().getContext( "OrdersGrid" ).submit( new PlaceOrdersTask( this, orderList ) );
        }
        else
        {
            try
            {
                // The orders are copied into a new list, so later changes to orderList do not
                // affect this placement.
                ObjectList copy = new ObjectList();
                copy.addAll( orderList.getView() );
                
                EventReporter.report( null, getClass(), "Placing orders from grid: " + copy );
                
                OrdersGridLog.log( "(" + gridName + ") Placing orders from grid: " + copy );
                OrdersGridLog.flushAll();
                
                StyledTextPanel orderText = new StyledTextPanel();
                for( int i = 0; i < copy.size(); i++ )
                {
                    // One text block per order, in list order, forms the dialog's content.
                    orderText.startBlock( (byte) 1 );
                    orderText.appendText( " " + (( MultiLegOrder )copy.get(i)).toString() );
                }
                
                // Shared with ConfirmPlaceTask, which sets updating when the user confirms; it is
                // read here after invokeAndWait returns.
                UpdateState updateState = new UpdateState( this );
                
                SwingUtils.invokeAndWait( new ConfirmPlaceTask( this, orderText, updateState ) );
    
                if( updateState.updating )
                {
                    // set status to rejected, the server will update the placed orders with the correct status
                    updateAllStatus( OrderItemStatus.REJECTED );                

                    LoaderTask tasks = new LoaderTask( "ExecPlaceOrdersGrid" );
                    
                    for( int i = 0; i < copy.size(); i++ )
                    {
                        // An order whose account cannot be resolved from its pricing gets no task.
                        AccountDescription accountData = OrderEntryAPI.getInstance()
                                .getAccountForRef( (( MultiLegOrder )copy.get(i) ).getPricing() );
                        if( accountData != null )
                        {
                            TicketAccountPair pair = new TicketAccountPair( (( MultiLegOrder )copy.get(i) ), accountData );
                            tasks.addTask( new OrderRemovalTask( this, pair ) );
                        }
                    }
                    // The tasks are run and released before removePlacedOrders reads the resulting
                    // order numbers and statuses.
                    tasks.runAll();
                    tasks.release();
                    
                    removePlacedOrders(); 
                }
                else
                {
                    // On cancel, every placedGrid item and its legs go back to UNPLACED;
                    // placedGrid itself is not cleared here.
                    updateAllStatus( OrderItemStatus.UNPLACED );
                }
            }
            catch( Throwable t )
            {
                ErrorReporter.report( t, getClass(), "GridDataModel - place orders from grid" );
            }
        }
    }
    
    /**
     * Removes order from grid if placed successfully.
     */
    private void removePlacedOrders()
    {
        boolean cannotBePlaced = false;
        boolean cannotBePlacedOnce = false;
        StringBuilder buff = new StringBuilder();

        OrdersGridLog.log( "(" + gridName + ") Orders placed successfully that will be removed from grid: " );
        
        // Walks placedGrid from the end, so the error list shows items in reverse order. Only
        // orderGrid changes inside the loop.
        for( int i = placedGrid.size() -1; i >= 0; i-- )
        {
            OrderGridItem item = (OrderGridItem) placedGrid.get( i );
            // Items with an order number leave the grid only if PLACED or PARKED; any other
            // status, such as REJECTED, keeps the row with no message.
            if( item.getOrderNumber() != null )
            {
                // only parked or successfully placed items are removed from the grid
                if( item.getStatus() == OrderItemStatus.PARKED 
                || item.getStatus() == OrderItemStatus.PLACED )
                {
                    OrdersGridLog.log( item.toString() );
                    removeOrder( item );
                }
            }
            else
            {
                // The header is added once, before the first item without an order number.
                if( cannotBePlacedOnce == false )
                {
                    // create a list of orders that cannot be placed
                    cannotBePlacedOnce=true;
                    buff.append( "The folowing orders cannot be placed: " );
                    buff.append( "\n" );
                    buff.append( "\r\n" );
                    OrdersGridLog.log( "(" + gridName + ") The folowing orders from grid cannot be placed: -" ); 
                }
                if( ( (OrderGridItem) placedGrid.get( i ) ).getOrderNumber() == null )
                {
                    cannotBePlaced = true;
                    buff.append( item.getSpreadOrder().toString() );
                    buff.append( "\n" );
                    OrdersGridLog.log( item.toString() );
                }
            }
        }
        OrdersGridLog.flushAll();
        // Emptied so the next send or park pass starts with no tracked items.
        placedGrid.clear();
        
        // The error window is only queued when running off the event thread; on the event thread
        // the collected list is only logged.
        if( cannotBePlaced && !SwingUtils.isOnEventThread() )
        {
            SwingUtils.invokeNowOrLater( new OrderEntryErrorTask( this, buff ) );
        }
    }
    
    /**
     * 
     * @param eventObj -  TicketAccountPair from Order Ticket
     */
    public void placeOrder( TicketAccountPair  eventObj )
    {
        //create a new order event to be tracked
        OrderEvent newEvent = new OrderEvent( eventObj.getAccount().getDescriptor(), "Order Ticket - PlaceOrdersFromGrid", 
                                              "user action", "Ticket Entry" );
        
        // A one-element list holding the ticket and account pair, which is what OrderActionFactory
        // takes.
        ObjectList newOrder = new ObjectList( 1 );
        newOrder.add( eventObj );
        
        Action2 action = OrderActionFactory.createAction( newOrder.getView(), newEvent,  null );
        
        // Performed synchronously on the caller's thread; a null result skips all updates.
        Object result = orderManager.getSession().perform( action );
        if( result != null )
        {
            OrderPlacedInfo placedInfo = extractPlacedInfo( result );
            if( placedInfo != null )
            {
                if( placedInfo.isSuccessful() )
                {
                    CVSOrder order = placedInfo.getOrder();
                    if( order != null )
                    {
                        // The order is marked PENDING_NEW locally, so the wait below starts in a
                        // pending state.
                        order.setState( OrderStatus.PENDING_NEW );
                        //start waiting for the order to be received
                        //block for 1 minute max
                        long endTime = System.currentTimeMillis() + 60000;
                        // Polls every millisecond, re-reading the entry by account, mode and order
                        // id and adopting it when found. The loop stops when the order is no
                        // longer pending, on interrupt, or 60000 ms after it started. For example,
                        // an order still pending after a minute is passed on with its last known
                        // state.
                        while( OrderStatusHelper.isPending( order ) )
                        {
                            try
                            {
                                Thread.sleep( 1 );
                            }
                            catch( InterruptedException e )
                            {
                                e.printStackTrace();
                                break;
                            }

                            CVSOrder orderEntry = orderManager.getOrderEntry( order
                                    .getAccount(), order.getAccount().getMode(), order
                                    .getThisOrderId() );
                            if( orderEntry != null )
                                order = orderEntry;
                            if( System.currentTimeMillis() >= endTime )
                                break;
                        }
                        
                        onOrderPlaced( placedInfo, order );
                    }
                }
                else
                {
                    // A failed placement is still reported to onOrderPlaced with whatever order
                    // the info carries.
                    onOrderPlaced( placedInfo, placedInfo.getOrder() );
                }
            }
        }
        // The one-element list is released once the result has been processed.
        newOrder.release();
    }
    
    /*====================================================> EVENT HANDLING =======*/
    
    /**
     * Updates the placed grid items that match the placed ticket with the order number and status.
     * 
     * @param placedInfo - result of placing the order
     * @param order - the placed order, may be null
     */
    private void onOrderPlaced( OrderPlacedInfo placedInfo, CVSOrder order )
    {
        // Matches by comparing the ticket's text with each item's spread order text, so every item
        // with identical text gets the same number.
        for( int i = 0; i < placedGrid.size(); i++ )
        {
            OrderGridItem placedOrder = (OrderGridItem) placedGrid.get( i );
            try
            {
                if( placedOrder.getSpreadOrder() != null &&
                      (placedInfo.getTicket().toString()).equals( placedOrder.getSpreadOrder().toString() ))
                {
                    // The number comes from placedInfo's order, not the order argument. If that
                    // order is null, the item's error is reported and the loop continues.
                    placedOrder.setOrderNumber( placedInfo.getOrder().getKey() );
                    if( placedOrder.hasLegs() )
                    {
                        ObjectListView legs = placedOrder.getLegs();
                        for( int j = 0; j < legs.size(); j++ )
                        {
                            OrderGridItem leg = (OrderGridItem) legs.get(j);
                            leg.setOrderNumber( placedInfo.getOrder().getKey() );
                        }
                    }
                    // With no order, the item keeps whatever status it already had.
                    if( order != null )
                    {
                        OrderItemStatus orderStatus = computeStatus(placedOrder,order);
                        placedOrder.setStatus( orderStatus );
                        if( placedOrder.hasLegs() == true )
                        {
                            ObjectListView legs = placedOrder.getLegs();
                            for( int k = 0; k < legs.size(); k++ )
                            {
                                OrderGridItem leg = (OrderGridItem) legs.get(k);
                                leg.setStatus( orderStatus );
                            }
                        }
                    }
                }
            }
            catch( Throwable t )
            {
                ErrorReporter.report( t, getClass(), "GridDataModel - eventOrderPlaced()" );
            }
        }
    }
    
   /**
    * Computes the grid item status from the state of the order.
    * 
    * @param item -  OrderGridItem that has the status to be computed
    * @param order - the placed order
    * 
    * @return status according to the order 
    */
    private OrderItemStatus computeStatus( OrderGridItem item, CVSOrder order )
    {
        // Precedence is rejected, then placed, then parked; an order matching none stays UNKOWN.
        // For example, a filled order also reported rejected becomes REJECTED.
        OrderItemStatus status = OrderItemStatus.UNKOWN;
        try
        {
            boolean isRejected = OrderStatusHelper.isRejected( order );
            boolean isPlaced = false;
            // A NEW_ORDER state or any fill counts as placed.
            if( order.getState() == OrderStatus.NEW_ORDER
            || OrderStatusHelper.isFilledOrPartiallyFilled( order ) )
                isPlaced = true;

            boolean isParked = OrderStatusHelper.isParked( order );
            if( isRejected )
                status = OrderItemStatus.REJECTED;
            else if( isPlaced )
                status = OrderItemStatus.PLACED;
            else if( isParked )
                status = OrderItemStatus.PARKED;
        }
        catch( Throwable  t )
        {
            // On an error, UNKOWN is returned after the report.
            ErrorReporter.report( t, getClass(), "GridDataModel.checkOrderStatus() - check order status for order: " + order.toString() );
        }
        return status;
    }
    
    /**
     * Sets the status of all placed grid items and their legs.
     */
    private void updateAllStatus( OrderItemStatus status )
    {
        // Legs are updated only for items that have a spread order, and a failure on one item does
        // not stop the rest.
        for( int i = 0; i<placedGrid.size(); i++ )
        {
            OrderGridItem placedOrder = (OrderGridItem) placedGrid.get( i );
            
            try
            {
                placedOrder.setStatus( status );
                if( placedOrder.getSpreadOrder() != null )
                {
                    if( placedOrder.hasLegs() == true )
                    {
                        ObjectListView legs = placedOrder.getLegs();
                        for( int k = 0; k < legs.size(); k++ )
                        {
                            OrderGridItem leg = (OrderGridItem) legs.get(k);
                            leg.setStatus( status );
                        }
                    }
                }
            }
            catch( Throwable t )
            {
                ErrorReporter.report( t, getClass(), "GridDataModel - eventOrderPlaced()" );
            }
        }
    }
	
}
