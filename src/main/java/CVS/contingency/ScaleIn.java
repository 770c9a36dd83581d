/*
 * Keeps a scale-in contingency with one day limit order per level, sized and priced from the
 * indexed QUANTITY and PRICE attributes, and a map from level number to that level's order id.
 * register and applyEditFields call syncLevels, which places, cancel-replaces or cancels level
 * orders until they match the settings. onOrder, onReady and applyUpdate follow replacements by
 * moving a level to the new order id. getPendingOrder turns the level orders' states into the
 * contingency status. Most methods read the map created in initialize, so initialize must have run
 * first.
 */
package CVS.contingency;

import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.order.algo.AbstractOrder;
import CVS.orderentry2.CacheServices;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.q.u.orderresults.OrderReplacedInfo;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectListView;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderStatus;
import CVS.order.text.OrderTextFormatter;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

class ScaleIn extends SimpleContingency{

	/**
	 * Holds value of property levelOrderIds.
	 *  Integer --> String
	 */
	private NullSafeHashtable levelOrderIds;

	public ScaleIn(){
		super(OrderType.SCALE_IN);
	}

	public ScaleIn(Contract contract){
		this();
		setAttribute(OrderParameter.CONTRACT, contract);
	}

	@Override
	public void release(){
		// A second release returns here, so the map is cleared and the base released only once.
		if( isReleased2() ){
			return;
		}

		levelOrderIds.clear();

		super.release();
	}

	@Override
	protected void initialize(){
		super.initialize();

		// Created after the base initialization; register, release and the level scans read it
		// with no null check.
		levelOrderIds = new NullSafeHashtable();
	}

	@Override
	public boolean matches( ExecutionEvent event ){
		// Only busted fills and order updates are accepted; every other event is declined.
		if( event == ExecutionEvent.BUSTED_FILL  || event == ExecutionEvent.ORDER_UPDATE ){
			return true;
		}

		return false;
	}

	@Override
	protected void onOrder(CVSOrder order) {
		for( int i = 0; i < getLevelCount(); i++ ){
			int index = i + 1;
			String id = getLevelOrderId(index);

			applyOrderTypes(findOrder(getAccount(), id));

			if( id == null ){
				continue;
			}

			// The incoming order names this level's order as the one it cancelled, so it replaced
			// it: the old id goes to addContingencyId, the level moves to the new id, and the
			// check below then matches the new order.
			if( SwingUtils2.equalsNullSafe(id, order.getTag(OrderLinkType.CANCELLED_ORDER)) ){
				addContingencyId((String)levelOrderIds.get( index ));

				id = order.getThisOrderId();
				levelOrderIds.put(index, id);
			}

			if( SwingUtils2.equalsNullSafe(id, order.getThisOrderId()) ){

				ContingencyLog.logEvent( this, order.describe());

				// A rejected, cancelled-but-not-replaced or expired level order deletes the whole
				// contingency and ends the scan.
				if( order.getState() == OrderStatus.REJECTED ) {
					setStatus(OrderState2.DELETED, "order rejected #" + order.getThisOrderId());
					return;
				}

				if( OrderStatusHelper.isCanceledNotReplaced(order) ){
					setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " was canceled");
					return;
				}

				if( OrderStatusHelper.isExpired(order) ) {
					setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " is expired");
					return;
				}

				// A live order has its types reapplied, then getPendingOrder reevaluates every
				// level and may complete the contingency.
				applyOrderTypes(order);

				getPendingOrder();

			}
		}
	}

	@Override
	protected void onOrderUpdate( OrderEntry orderEntry ){
		Enumeration e = levelOrderIds.keys();

		while (e.hasMoreElements()) {
			int index = ((Integer) e.nextElement()).intValue();
			String id = (String) levelOrderIds.get( index );

			if( id == null ){
				continue;
			}

			// The first level whose id equals the update's order id has its order cancelled and
			// the contingency deleted; the alert is sent only when BUSTED_FILL is not flagged.
			if( id.equals(orderEntry.getOrderId())){
				cancelOrder( findOrder(getAccount(), id), "Busted Fill" );
				setStatus(OrderState2.DELETED, "Busted Fill");
				if( !isFlagged(ExecutionEvent.BUSTED_FILL) ){
					StringBuffer sb = new StringBuffer();
					sb.append("The ");

					sb.append(getOrderInfo().getOrderType().getDisplayName());
					sb.append(" contingency\n was cancelled because of a busted fill:\n");
					sb.append( OrderText.describeOrderByMode(orderEntry) );

					sendAlert( CVS.order.EventType.ERROR, "Contingency was cancelled", sb.toString());
				}
				break;
			}
		}
	}


	@Override
	public ContingencyRole updateRelation( OrderEntry oe ){
		String id = oe.getAccountName();  // a fill names its order there
		if( id == null ){
			return ContingencyRole.NONE;
		}

		// Any stored level id equal to that value makes this contingency the entry; otherwise the
		// base class decides.
		Enumeration e = levelOrderIds.keys();

		while (e.hasMoreElements()) {
			Integer index = (Integer) e.nextElement();
			String levelId = (String) levelOrderIds.get( index );

			if( SwingUtils2.equalsNullSafe(levelId, id) ){
				return ContingencyRole.ENTRY;
			}
		}

		return super.updateRelation(oe);
	}

	@Override
	public ContingencyRole orderRelation( CVSOrder order ){

		String id = order.getThisOrderId();

		if( id == null ){
			return ContingencyRole.NONE;
		}

		// An order is the entry when its id equals any stored level id; a miss returns NONE
		// instead of asking the base class.
		Enumeration e = levelOrderIds.keys();

		while (e.hasMoreElements()) {
			Integer index = (Integer) e.nextElement();
			String levelId = (String) levelOrderIds.get( index );

			if( SwingUtils2.equalsNullSafe(levelId, id) ){
				return ContingencyRole.ENTRY;
			}

		}

		return ContingencyRole.NONE;
	}

	@Override
	public ContingencyRole contingencyRelation( OrderContingency contingency ){
        return ContingencyRole.NONE;
	}

	@Override
	public Label2 getPendingOrder(){
		Label2 pendingOrder = super.getPendingOrder();

		// Only a NEW contingency is evaluated; in any other state the base result is returned
		// unchanged.
		if( getStatus() != OrderState2.NEW ) {
			return pendingOrder;
		}

		// markAllOrders is cleared by any found order that is not FILLED; foundChildOrder stops a
		// map with no findable orders from counting as filled.
		boolean markAllOrders = true;
		Enumeration e = levelOrderIds.keys();
		boolean foundChildOrder = false;
		boolean dirty = false;

		while (e.hasMoreElements()) {
			Integer index = (Integer) e.nextElement();
			String id = (String) levelOrderIds.get( index );

			if( id == null ){
				continue;
			}

			CVSOrder order = findOrder(getAccount(), id);
			if( order == null ){
				continue;
			}

			foundChildOrder = true;

			// The first cancelled, expired or rejected level order deletes the contingency and
			// returns, adding a label only if the base gave none.
			if( OrderStatusHelper.isCanceledNotReplaced(order) ) {
				setStatus(OrderState2.DELETED, "validate - cxl");
				if( pendingOrder == null ) {
					pendingOrder = new Label2("Order was canceled");
				}
				return pendingOrder;
			}

			if( OrderStatusHelper.isExpired(order) ) {
				setStatus(OrderState2.DELETED, "validate - expired");
				if( pendingOrder == null ) {
					pendingOrder = new Label2("Order is expired");
				}
				return pendingOrder;
			}

			if( OrderStatusHelper.isRejected(order) ) {
				setStatus(OrderState2.DELETED, "validate - rejected");
				if( pendingOrder == null ) {
					pendingOrder = new Label2("Order was rejected");
				}
				return pendingOrder;
			}

			if( order.getState() != OrderStatus.FILLED ) {
				markAllOrders = false;
			}

			if( markOrderIfNeeded(order) ) {
				dirty = true;
			}

		}

		if( dirty ){
			notifyOrderChange();
		}

		// Example: of three level orders, two FILLED and one working leave markAllOrders false and
		// the status NEW; once all three are FILLED it becomes COMPLETE_FILLED.
		if( foundChildOrder && markAllOrders ){
			setStatus(OrderState2.COMPLETE_FILLED, "validate");
			if( pendingOrder == null ) {
				pendingOrder = new Label2("Order was filled");
			}
		}

		return pendingOrder;
	}

	@Override
	public void onDone(){
		// Marks each level order that can still be found and notifies once if any changed; any
		// throwable is reported, not rethrown.
		try {
			Enumeration e = levelOrderIds.keys();
			boolean dirty = false;

			while (e.hasMoreElements()) {
				Integer index = (Integer) e.nextElement();
				String id = (String) levelOrderIds.get( index );

				if( id == null ){
					continue;
				}

				CVSOrder order = findOrder(getAccount(), id);
				if( order == null ) {
					continue;
				}

				if( markOrderIfNeeded(order) ) {
					dirty = true;
				}
			}

			if( dirty ) {
				notifyOrderChange();
			}

		} catch( Throwable thr ){
			ErrorReporter.report( thr, getClass(), "ScaleIn - markAllOrders");
		}
	}

	@Override
	public void onReady(){

		try {
			if( getAccount() == null ){
				return;
			}

			if( levelOrderIds == null || levelOrderIds.size() == 0 ) {
				return;
			}

			int size = levelOrderIds.size();
			NullSafeHashtable newIds = new NullSafeHashtable(size);

			// Iterates a copy and gathers new ids in newIds, so the live map is not written while
			// its entries are walked.
			NullSafeHashtable oldIds = new NullSafeHashtable(levelOrderIds);

			for( Iterator itr = oldIds.entrySet().iterator(); itr.hasNext(); ){
				Map.Entry entry = (Map.Entry)itr.next();
				if( entry == null || entry.getKey() == null ){
					continue;
				}

				int index = ((Integer)entry.getKey()).intValue();
				String id = (String)entry.getValue();

				if( id == null ){
					continue;
				}

				CVSOrder order = findOrder(getAccount(), id);
				if( order == null ) {
					continue;
				}

				// A level order that is cancelled while being replaced moves to the top replacing
				// order from the order book, and its old id goes to addContingencyId; if none is
				// found, the level keeps the old id.
				if( OrderStatusHelper.isCanceledReplacing(order) ){
					CVSOrder repl = CVS.order.entry3.OrderResolver.fetchTopReplacingOrder( getOrderBook(), getAccount(), id );

					if( repl != null ){
						addContingencyId( id );
						newIds.put(index, repl.getThisOrderId());
					}
				}
			}

			if( newIds.size() > 0 ){
				for( Iterator itr = newIds.entrySet().iterator(); itr.hasNext(); ){
					Map.Entry entry = (Map.Entry)itr.next();
					// Entries with a null key or value are skipped, so levels are only remapped
					// here, never removed.
					if( entry == null || entry.getKey() == null || entry.getValue() == null ){
						continue;
					}

					levelOrderIds.put((Integer)entry.getKey(), (String)entry.getValue());
				}
			}

			newIds.clear();
			oldIds.clear();

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), this + " - run after the account loaded");
		}
	}

	@Override
	public void register( CacheServices ecs, String contingencyStorageKey ){
		super.register( ecs, contingencyStorageKey);

		// A contingency with no level ids places its orders through syncLevels; one restored with
		// ids only reapplies order types to each.
		if( levelOrderIds.size() == 0 ){
			syncLevels();
		}
		else {

			Enumeration e = levelOrderIds.keys();

			while (e.hasMoreElements()) {
				Integer index = (Integer) e.nextElement();
				String id = (String) levelOrderIds.get( index );

				applyOrderTypes(findOrder(getAccount(), id));
			}
		}
	}

	@Override
	public void unregister( CacheServices ecs, String contingencyStorageKey ){
		// Unless the orders are kept (replicated), every level order is detached and cancelled
		// before the base class unregisters.
		if( !isReplicated() ){
			Enumeration e = levelOrderIds.keys();

			while (e.hasMoreElements()) {
				Integer index = (Integer) e.nextElement();
				String id = (String) levelOrderIds.get( index );

				CVSOrder order = findOrder(getAccount(), id);
				clearOrderTypes(order);
				cancelOrder( order, "unregister" );
			}

		}
		super.unregister( ecs, contingencyStorageKey );
	}

	/**
	 * Runs under this object's lock. Only levels 1 to 10 are examined, so a level above 10 is
	 * never placed or cancelled here. Example: lowering the count from 5 to 3 cancels the orders
	 * of levels 4 and 5 and removes their ids.
	 */
	private synchronized void syncLevels(){
		// levels past the configured count have their orders cancelled
		for( int i = 0; i < 10; i++ ){
			int level = i + 1;

			if( level <= getLevelCount() ){
				assureLevel(level);
			}
			else {
				String order = getLevelOrderId(level);

				if( order != null ){
					cancelById(getAccount(), order, "number of levels has been decreased");
					setLevelOrderId(level, null);
				}
			}
		}

		// Order types are then reapplied to each configured level's order, including any just
		// placed.
		for( int i = 0; i < getLevelCount(); i++ ){
			String id = getLevelOrderId(i + 1);
			applyOrderTypes(findOrder(getAccount(), id));
		}
	}

	/**
	 *  Returns the order id kept for the given level.
	 */
	public String getLevelOrderId(int level) {
		synchronized (levelOrderIds) {
			return (String)levelOrderIds.get( level );
		}
	}

	/**
	 *  Sets the order id kept for the given level; null removes it.
	 */
	public void setLevelOrderId(int level, String value) {
		// The id being overwritten is passed to addContingencyId first; a null value removes the
		// level without recording its old id.
		synchronized (levelOrderIds) {
			if( value != null ){
				addContingencyId((String)levelOrderIds.get( level ));
				levelOrderIds.put(level, value);
			} else {
				levelOrderIds.remove(level);
			}
		}
	}

	private int getLevelCount(){
		// Unboxes the attribute directly, so a missing NUMBER_OF_LEVELS makes every level scan
		// throw.
		return ((Integer)getAttribute( OrderParameter.NUMBER_OF_LEVELS )).intValue();
	}

	private void assureLevel(int scaleLevel){
		if( !isRegistered() ){
			return;
		}

		try {
			int quantity = ((Integer)getAttribute( OrderParameter.withIndex(OrderParameter.QUANTITY, scaleLevel))).intValue();
			double price = ((Double)getAttribute( OrderParameter.withIndex(OrderParameter.PRICE, scaleLevel))).doubleValue();

			// A level with zero quantity or a NaN price is neither placed nor changed.
			if( quantity == 0 || Double.isNaN( price ) ){
				return;
			}

			boolean doCxlReplace = false;

			String orderId = getLevelOrderId(scaleLevel);
			CVSOrder order = findOrder(getAccount(), orderId);

			// With a stored id, a cancel-replace is needed when the unfilled quantity differs from
			// the level quantity (6 left against 10 set) or the price differs; otherwise the
			// method stops unless the order was cancelled without replacement.
			if( orderId != null ){
				double curPrice = order == null ? Double.NaN : order.getPrice();
				int unfilledQuantity = order == null ? 0 : OrderStatusHelper.getUnfilledQuantity(order);

				boolean qtyCxlReq = order == null ? false : unfilledQuantity != quantity;
				boolean priceCxlReq = !isEqualPrice(curPrice, price);

				doCxlReplace = qtyCxlReq || priceCxlReq;

				if( !doCxlReplace && !OrderStatusHelper.isCanceledNotReplaced(order) ){
					return;
				}

			} else if( getLevelOrderId(scaleLevel) != null ){
				return;
			}

			MultiLegOrder mlOrder = OrderEntryFactory.buildDayOrder(null, (CVS.order.Side)getAttribute(
					OrderParameter.BUY_SELL
			), quantity, getContract(), price, CVS.order.OrderType.LIMIT, Double.NaN);

			if( mlOrder == null ){
				return;
			}

			try {

				// Without an id, a new order is placed, its id stored and the contingency saved;
				// with one, only a workable order is cancel-replaced, and the level moves to the
				// returned new id.
				if( getLevelOrderId(scaleLevel) == null ){
					orderId = placeOrder(findPosition(getAccount()), mlOrder, "assureQuantityAndPrice").getOrderIdStr();
					setLevelOrderId(scaleLevel, orderId);
					save();

				}
				else if( OrderStatusHelper.isWorkable(order) ) {

					OrderReplacedInfo repl = cancelReplaceById(findPosition(getAccount()), getLevelOrderId(scaleLevel), mlOrder, "assureQuantityAndPrice");
					if( repl != null ){
						setLevelOrderId(scaleLevel, repl.getNewOrderIdStr());
					}

				}

			} catch(ContingencyException ex){
				// Contingency errors go to onError; any other throwable is reported and swallowed.
				onError(ex);
			}
		} catch( Throwable e ) {
			ErrorReporter.report( e, getClass() );
		}
	}

	@Override
	public CVS.order.Side getOrderType() {
		return (CVS.order.Side)getAttribute( OrderParameter.BUY_SELL );
	}

	@Override
	public int getQuantityKind(){
		return ((Integer)getAttribute( OrderParameter.TOTAL_QUANTITY )).intValue();
	}

	@Override
	public ObjectListView getLinkedOrders(){
		return null;
	}

	@Override
	public String getTypeName(){
		// Formats as the side text, a space, then the contract name.
		StringBuffer sb = new StringBuffer();
		sb.append( OrderTextFormatter.describeSide(getOrderType()) );
		sb.append( " ");
		sb.append( getContract().getName() );
		return sb.toString();
	}

	@Override
	public void applyUpdate( CVSOrder oldOrder, MultiLegOrder newOrder, OrderEvent oe ){
		// Stops at the first level whose id equals the replaced order's id, so only that level's
		// price and quantity change.
		Enumeration e = levelOrderIds.keys();

		boolean applied = false;
		while (e.hasMoreElements()) {
			int level = ((Integer) e.nextElement()).intValue();

			String orderId = (String)levelOrderIds.get( level );
			applied = applyReplacement( oldOrder, newOrder, orderId, level);
			if( applied ){
				break;
			}
		}

		if( applied ){

			// TOTAL_QUANTITY becomes the sum of level quantities 1 to the level count, skipping
			// missing ones; levels of 3, 8 and 2 give 13.
			int total = 0;

			for( int level = 0; level < getLevelCount(); level++ ){
				Integer quantityOnLevel = (Integer)getAttribute( OrderParameter.withIndex(OrderParameter.QUANTITY, level + 1) );
				if( quantityOnLevel != null ){
					total += quantityOnLevel.intValue();
				}
			}

			setAttribute( OrderParameter.TOTAL_QUANTITY, Integer.valueOf(total), true );

			ContingencyLog.logParamsChanged( this, "changed by cxl/r: " + oe.getReason());
		}
	}

	private boolean applyReplacement( CVSOrder oldOrder, MultiLegOrder newOrder, String originalOrderId, int level ){

		// A null level id never matches, so that level is left unchanged.
		if( originalOrderId == null || !originalOrderId.equals(oldOrder.getThisOrderId()) ){
			return false;
		}

		OrderParameter param = OrderParameter.withIndex(OrderParameter.PRICE, level);

		double newPrice = newOrder.getPrice();
		// A new order without a price takes the last price as the level price.
		if( Double.isNaN(newPrice) ){
			newPrice = getLastPrice();
		}

		setAttribute( param, Double.valueOf(newPrice), true);

		// Adds the new leg quantity minus the quantity the replace cancelled (the old order's
		// remaining quantity) to the level quantity. For example, 5 + (8 − 5) = 8.
		int replaceInQuantity = newOrder.getCurrentLegQuantity() - oldOrder.getRemainingQty();

		param = OrderParameter.withIndex(OrderParameter.QUANTITY, level);
		Integer qvalue = (Integer)getAttribute(param);

		setAttribute( param, Integer.valueOf( qvalue.intValue() + replaceInQuantity ), true );

		return true;
	}

	@Override
	protected void applyEditFields( AbstractOrder editItem ){
		super.applyEditFields( editItem );

		setAttribute( OrderParameter.BUY_SELL, editItem.getField(OrderParameter.BUY_SELL) );

		int levelCount = ((Integer)editItem.getField( OrderParameter.NUMBER_OF_LEVELS )).intValue();

		setAttribute( OrderParameter.TOTAL_QUANTITY, editItem.getField(OrderParameter.TOTAL_QUANTITY) );
		// Stored before syncLevels runs, because syncLevels reads the level count through
		// getLevelCount.
		setAttribute( OrderParameter.NUMBER_OF_LEVELS, Integer.valueOf( levelCount ) );

		for( int level = 0; level < levelCount; level++ ){
			int scaleLevel = level + 1;
			OrderParameter quantityParam = OrderParameter.withIndex(OrderParameter.QUANTITY, scaleLevel);
			OrderParameter priceParam = OrderParameter.withIndex(OrderParameter.PRICE, scaleLevel);

			setAttribute( quantityParam, editItem.getField(quantityParam) );
			setAttribute( priceParam, editItem.getField(priceParam) );
		}

		// A registered contingency adjusts its live orders at once; before registration only the
		// settings change.
		if( isRegistered() ){
			syncLevels();
			notifyOrderChange();
		}
	}

	@Override
	public OrderState getOrderExtension(){
		OrderState locked = new OrderState();

		// Levels whose order is filled or partially filled get their quantity and price marked in
		// the result; levels without a findable order stay unmarked.
		for( int level = 0; level < getLevelCount(); level++ ){
			int scaleLevel = level + 1;
			String orderId = getLevelOrderId(scaleLevel);
			CVSOrder order = findOrder(getAccount(), orderId);

			OrderParameter quantityParam = OrderParameter.withIndex(OrderParameter.QUANTITY, scaleLevel);
			OrderParameter priceParam = OrderParameter.withIndex(OrderParameter.PRICE, scaleLevel);

			if( order != null ){
				if( OrderStatusHelper.isFilledOrPartiallyFilled(order) ){
					locked.mark(quantityParam);
					locked.mark(priceParam);
				}
			}
		}

		return locked;
	}

}
