/*
 * Keeps one buy limit child order working just above the best bid of the contingency's contract,
 * between a minimum and a maximum bid price. Market data for that contract and parameter edits
 * call assureOrder, which builds a day order through buildEntryOrder and computeEntryPrice, then
 * either places a new child or replaces the existing one through the ContingencyOrderPlacer.
 * onOrderPlaced and onOrderReplaced store the resulting id in childOrderId, and each superseded id
 * is kept through addContingencyId. Order events follow that child through cancel/replace chains
 * and move the contingency to DELETED or COMPLETE_FILLED. assureOrder does nothing until register
 * has run, and unregister cancels the child unless the contingency is replicated.
 */
package CVS.contingency;

import CVS.collections.ObjectListView;
import CVS.contingency2.ContingencyOrderPlacer;
import CVS.contingency2.InsertMode;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.EventType;
import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.order.algo.AbstractOrder;
import CVS.order.entry3.OrderResolver;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.CacheServices;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;

/**
 * This class defines the Automated Best Bid contingency behavior.
 */
public class AutoBestBidOrder extends SimpleContingency {
	/**
	 * Id of the current working child, null until one is placed; volatile so a value written by
	 * one caller is visible to the others that read it without locking.
	 */
	private volatile String childOrderId;
	/**
	 * Built with this contingency; started in register, stopped in unregister and released in
	 * release.
	 */
	private ContingencyOrderPlacer assurer = new ContingencyOrderPlacer(this);
	
	/**
	 * Constructs an order contingency of this type.
	 */
	public AutoBestBidOrder() {
		this(OrderType.AUTO_BEST_BID);
	}

	/**
	 * @see AutoBestBidOrder
	 */
	public AutoBestBidOrder(OrderType autobid) {
		super(autobid);
	}
	
	/**
	 * Constructs an order contingency for the given contract.
	 * 
	 * @param con contract to trade.
	 */
	public AutoBestBidOrder(Contract con) {
		this(OrderType.AUTO_BEST_BID, con);
	}

	/**
	 * @see #AutoBestBidOrder(OrderType)
	 */
	public AutoBestBidOrder(OrderType autobid, Contract con) {
		this(autobid);
		setAttribute(OrderParameter.CONTRACT, con);
		// The side is always set to BUY here, and buildEntryOrder also hard-codes BUY whatever
		// this attribute holds.
		setAttribute(OrderParameter.BUY_SELL, Side.BUY);
	}
	
	@Override
	public void release() {
		// Returns early once released, so the placer and the superclass are released only once.
		if(isReleased2()) return;
		assurer.release();
		super.release();
	}
	
	@Override
	protected void onOrder(CVSOrder order) {
		// No order can belong to the contingency before a child has been placed.
		if(childOrderId == null) return;
		// is this yet another order id ?
		if (SwingUtils2.equalsNullSafe(childOrderId,order.getTag(OrderLinkType.CANCELLED_ORDER))) {
			addContingencyId(childOrderId);
			childOrderId = order.getThisOrderId();
		}
		if (SwingUtils2.equalsNullSafe(childOrderId,order.getThisOrderId())==false) {
			return;
		}
		ContingencyLog.logEvent(this,order.describe());		
		// Rejected, canceled-not-replaced and expired children end the contingency as DELETED
		// before any fill is examined.
		if (order.getState()==OrderStatus.REJECTED) {
			setStatus(OrderState2.DELETED,"order rejected #"+order.getThisOrderId());
			return;
		} else if (OrderStatusHelper.isCanceledNotReplaced(order)) {
			setStatus(OrderState2.DELETED,"order #"+order.getThisOrderId()+" was canceled");
			return;
		} else if (OrderStatusHelper.isExpired(order)) {
			setStatus(OrderState2.DELETED,"order #"+order.getThisOrderId()+" is expired");
			return;
		}
		if (OrderStatusHelper.isFilled(order)) {
			setStatus(OrderState2.COMPLETE_FILLED, "filled");
			return;
		} else if (OrderStatusHelper.isPartiallyFilled(order)) {
			// The total filled across the account for this order id is compared with the
			// configured quantity; e.g. quantity 10 with 10 filled completes the contingency even
			// though this order reports only a partial fill.
			int filled = sumFilledQuantity(getAccount(),order.getThisOrderId());
			int quantity = (Integer) getAttribute(OrderParameter.QUANTITY);
			if(filled >= quantity) {
				setStatus(OrderState2.COMPLETE_FILLED,"filledOrderQty = "+filled+", quantity = "+quantity);
			}
			getPendingOrder();
		}
		applyOrderTypes(order);
	}
	
	/**
	 * Updates the fields qty, price, min bid price, max bid price and ticks using the given order.
	 * 
	 * @param parent the order that supplies the parameters.
	 */
	@Override
	protected void applyEditFields(AbstractOrder parent) {
		// Copies side, quantity, price, bid bounds and tick offset from the parent; when
		// registered, the new values immediately drive assureOrder so the working child is resized
		// or repriced.
		super.applyEditFields(parent);
		setAttribute(OrderParameter.BUY_SELL, parent.getField(OrderParameter.BUY_SELL));
		setAttribute(OrderParameter.QUANTITY, parent.getField(OrderParameter.QUANTITY));			
		setAttribute(OrderParameter.PRICE, parent.getField(OrderParameter.PRICE));			
		setAttribute(OrderParameter.MIN_BID_PRICE, parent.getField(OrderParameter.MIN_BID_PRICE));
		setAttribute(OrderParameter.MAX_BID_PRICE, parent.getField(OrderParameter.MAX_BID_PRICE));
		setAttribute(OrderParameter.TICKS_ABOVE_BEST_BID, parent.getField(OrderParameter.TICKS_ABOVE_BEST_BID));
		if(isRegistered()) {
			assureOrder();			
			notifyOrderChange();
		}
	}
	
	@Override
	public void register(CacheServices broker, String acctKey) {
		// The placer is started first, so it is running by the time assureOrder below may place an
		// order.
		assurer.start();
		super.register(broker, acctKey);
		// With no child yet an order is placed; otherwise the known child is reattached, quietly
		// giving up when the account or the order cannot be found.
		if(childOrderId == null) {
			assureOrder();						
		} else {
			MessageView msgView = getAccount();
			if(msgView == null) return;
			CVSOrder child = findOrder(msgView,childOrderId);
			if(child == null) return;
			attachOrder(msgView,child);			
		}
	}
	
	@Override
	public void unregister(CacheServices broker, String acctKey) {
		// Only a non-replicated contingency cancels its child on unregister; the placer is stopped
		// after the superclass has unregistered.
		if(isReplicated() == false) {
			CVSOrder child = findOrder(getAccount(),childOrderId);
			clearOrderTypes(child);
			cancelOrder(child,"unregister");
		}
		super.unregister(broker,acctKey);
		assurer.stop();
	}
	
	@Override
	public boolean matches(ExecutionEvent event) {
		// Busted fills, order updates and price changes are the only events handled.
		if (event == ExecutionEvent.BUSTED_FILL ||
            event == ExecutionEvent.ORDER_UPDATE ||
            event == ExecutionEvent.PRICE_CHANGED) {
			return true; 
		}
		return false;
	}

    /**
     * Checks status of the child order. If it was canceled/replaced, the top replacing
     * order becomes the child order.
     */
    @Override
    public void onReady() {
        // If the child was cancel-replaced, the top order of the replacement chain becomes the
        // child; any failure is reported, not thrown.
        try {
            MessageView msgView = getAccount();
            if (msgView == null) return;
            CVSOrder retValue = findOrder(msgView, childOrderId);
            if (retValue == null) return;
            if (OrderStatusHelper.isCanceledReplacing(retValue)) {
                CVSOrder replace = OrderResolver.fetchTopReplacingOrder(getOrderBook(), msgView, childOrderId);
                if (replace != null) {
                    setChildOrderId(replace.getThisOrderId());
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), this + " - run after the account loaded");
        }
    }
  
	/**
	 * @return null.
	 */
    @Override
	public ObjectListView getLinkedOrders() {
		return null;
	}

    @Override
    public void applyUpdate(CVSOrder updateSource,MultiLegOrder order, OrderEvent evnt){
    	CVSOrder deletedOrder;
        String thisOrderTag;
        
    	// The update counts only when its source carries the same THIS_ORDER tag as the current
    	// child.
    	deletedOrder = findOrder(getAccount(),childOrderId);
    	
    	thisOrderTag = ((deletedOrder!=null) ? deletedOrder.getTag(OrderLinkType.THIS_ORDER) : null);
    	
    	if(thisOrderTag!=null && 
    	   thisOrderTag.equals(updateSource.getTag(OrderLinkType.THIS_ORDER))){
    		setAttribute(OrderParameter.PRICE,order.getPrice(),true);
    		// Quantity moves by the new leg quantity minus the source's remaining quantity; e.g.
    		// quantity 10, remaining 4, new leg quantity 6 gives diff 2 and a new quantity of 12.
    		int diff = order.getCurrentLegQuantity()-updateSource.getRemainingQty();
    		int allQty=((Integer)getAttribute(OrderParameter.QUANTITY)).intValue()+diff;
			setAttribute(OrderParameter.QUANTITY,allQty,true);
			ContingencyLog.logParamsChanged(this,"changed by cxl/r: "+evnt.getReason());
    	}    	

    }
    
    @Override
    protected void onMarketData(QuoteSnapshot snap) {
    	// Repricing runs only when ready to send and only for a snapshot whose source is the
    	// contingency's own contract.
    	if(isReadyToSend() == false) return;
    	
    	Contract masterCon = getOrder();
    	    	
        if(masterCon == null || snap.source == null) return;
        
        if(masterCon.equals(snap.source)) {
        	assureOrder();
        }
    }

	@Override
	public ContingencyRole updateRelation(OrderEntry entry) {
		String acctName = entry.getAccountName();
		if(acctName == null) return ContingencyRole.NONE;
		if(SwingUtils2.equalsNullSafe(childOrderId,acctName)) return ContingencyRole.ENTRY;
		return super.updateRelation(entry);
	}

	@Override
	public ContingencyRole orderRelation(CVSOrder order) {
		String thisOrderId = order.getThisOrderId();
		if(thisOrderId == null) return ContingencyRole.NONE;
		if(SwingUtils2.equalsNullSafe(childOrderId,thisOrderId)) return ContingencyRole.ENTRY;
		return ContingencyRole.NONE;
	}
			
	@Override
	public ContingencyRole contingencyRelation(OrderContingency cont) {
		return ContingencyRole.NONE;
	}
	
	/**
	 * synchronized, so concurrent market-data and edit calls on this instance run one at a time
	 * and cannot both place a child.
	 */
	private synchronized void assureOrder() {
		if(isRegistered() == false) return;
		try {
			MultiLegOrder myOrder;
			CVSOrder child = findOrder(getAccount(),childOrderId);
			double childPrice = (child == null) ? Double.NaN : child.getPrice();
			myOrder = buildEntryOrder(childPrice);
			if(myOrder == null) return;
			if(child != null) {
				double orderPrice = myOrder.getPrice();
				// A replace is sent only when the quantity differs or the new price is above the
				// child's; e.g. child 10.00 × 5 against a new 9.95 × 5 returns, so the price is
				// never lowered on its own.
				boolean priceNo = (isAtOrBelow(orderPrice,childPrice) == false);
				int qty = myOrder.getCurrentLegQuantity(); 
				boolean qtyNo = (child.getTotalQty() != qty);
				if(qtyNo == false && priceNo == false) return;
									
				myOrder.setCurrentLegQuantity(qty);
				myOrder.setOrderStatus(OrderOrigin.CONTINGENCY);
				myOrder.setPrice(orderPrice);
			} else if(childOrderId != null) {
				// a child order id is known but the order is not found in the account
				return;
			}
			// No child: place a new order with an Indicator2 callback; otherwise the child is
			// looked up again under the position's descriptor and replaced with a DrawerListener
			// callback.
			if (childOrderId==null) {
                AccountDescription orderae = findPosition(getAccount());
    			assurer.placeOrder("limit order id",orderae,myOrder,
                                   "assureQuantityAndPrice",
                                   InsertMode.REPLACE,
                                   new Indicator2(this));    
            } else {
                AccountDescription orderae = findPosition(getAccount());
                child = findOrder(orderae.getDescriptor(),childOrderId);
    			assurer.placeOrderWithSide("limit order id",orderae,child,
                                           myOrder,
                                           "assureQuantityAndPrice",
                                           InsertMode.REPLACE,
                                           new DrawerListener(this));
            }
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass());		
		}
	}
	
	/**
	 * Builds the entry order that is to be sent by the contingency.
	 * First checks that the current bid has reached the min bid price;
	 * then, if the current bid has reached the max bid price,
	 * the contingency becomes deleted. After these 2 checks we compute 
	 * a price that will be above the current bid price with a distance 
	 * depending on ticksAboveBid. 
	 * 
	 * @param childPrice the price the child wants to send
	 * @return the order entry or NULL if it can't be built due to missing parameters
	 */
	private MultiLegOrder buildEntryOrder(double childPrice) {
		// Returns null, meaning try later, when quantity is 0, the bid is below the minimum or no
		// price can be computed; e.g. min 10.00, max 10.50: a bid of 9.90 waits, while a bid of
		// 10.50 deletes the contingency.
		Side buySell = Side.BUY;
		int quantity = ((Integer) getAttribute(OrderParameter.QUANTITY)).intValue();		
		if(quantity == 0) return null; // must configure qty 
		double minBidPrice = ((Double) getAttribute(OrderParameter.MIN_BID_PRICE)).doubleValue();
		double maxBidPrice = ((Double) getAttribute(OrderParameter.MAX_BID_PRICE)).doubleValue();
		double currentBid = getBidPrice();				
		if(isAtOrAbove(currentBid,minBidPrice) == false) return null; // try later
		if(isAtOrAbove(currentBid,maxBidPrice)) {
			cancelWithReason("current bid >= max bid price");
			return null;					
		}
		
		double orderPrice = computeEntryPrice(childPrice,currentBid);
		
		if(Double.isNaN(orderPrice)) return null; // try later
		// The PRICE attribute is updated only when the order price rises above the child's.
		if(isAtOrBelow(orderPrice,childPrice) == false) {
			setAttribute(OrderParameter.PRICE,Double.valueOf(orderPrice));
		}
		return OrderEntryFactory.buildDayOrder(null,buySell,quantity,getOrder(),
											   orderPrice,CVS.order.OrderType.LIMIT,Double.NaN);					
	}
	
    /**
     * Computes new order price based on the existing child price, current bid price and ticks above bid.
     * 
     * @param childPrice working order price
     * @param currentBidPrice current bid price
     * @return the new order price
     */
	private double computeEntryPrice(double childPrice,double currentBidPrice) {
        try {
            double orderPrice = Double.NaN;
            // An unknown bid, or a bid at or below the child's price, keeps the child price;
            // otherwise the price is the bid plus ticksAboveBid ticks, rounded to a valid tick;
            // e.g. bid 10.00, child 9.98, 2 ticks of 0.01 gives 10.02.
            if(Double.isNaN(currentBidPrice)) {
                orderPrice = childPrice;
            } else if(isAtOrBelow(currentBidPrice,childPrice)) {
                orderPrice = childPrice;
            } else {
                int ticksAboveBid = ((Integer) getAttribute(OrderParameter.TICKS_ABOVE_BEST_BID)).intValue();								
                double rawPrice = PriceTicks.addTicks(getOrder(),currentBidPrice,ticksAboveBid);                
                // align the price to a valid tick
                orderPrice = PriceTicks.roundToTick(getOrder(),rawPrice);
            }
            return orderPrice;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
        // NaN after a failure is read by buildEntryOrder as try later.
        return Double.NaN;
	}
	
    final void onOrderPlaced(OrderPlacedInfo placeInfo) {
        try {
            // The new child id is persisted with save right after placement.
            childOrderId = placeInfo.getOrderIdStr();
			save();
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - order placed in Automated Best Bid contingency");        
    	}
    }

    final void onOrderReplaced(OrderReplacedInfo replaceInfo) {
        try {
        	// The replaced id is kept as a contingency id before the new id takes its place.
        	addContingencyId(childOrderId);
            childOrderId = replaceInfo.getNewOrderIdStr();
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - order replaced in Automated Best Bid contingency");
        }
    }

    private void cancelWithReason(String reason) {
        try {
        	// Deletes the parent when there is one, otherwise this contingency, with the status
        	// change wrapped in pause and unpause.
        	OrderContingency parent = getParent();
        	if (parent != null) {
        		parent.pause();
        		parent.setStatus(OrderState2.DELETED,reason);
        		parent.unpause();
        	} else {
        		pause();
        		setStatus(OrderState2.DELETED, reason);
        		unpause();
        	}
		} catch (Throwable t) {
           ErrorReporter.report(t, getClass(), "CONT - delete requested in Automated Best Bid contingency");        	
		}
	}
	
	@Override
	protected void onOrderUpdate(OrderEntry entry) {
		// Matches entries by account name against the child id, as updateRelation does; a match
		// cancels the child, deletes the contingency and sends an alert unless BUSTED_FILL is
		// flagged.
		if(childOrderId == null || SwingUtils2.equalsNullSafe(childOrderId,entry.getAccountName()) == false) {
			return;
		}
		CVSOrder child = findOrder(getAccount(),childOrderId);
		cancelOrder(child,"Busted Fill");
		setStatus(OrderState2.DELETED,"Busted Fill");
		if(isFlagged(ExecutionEvent.BUSTED_FILL) == false) {
			StringBuffer sb = new StringBuffer();
			sb.append("The ");
			sb.append(getOrderInfo().getOrderType().getDisplayName());
			sb.append(" contingency\n was cancelled because of a busted fill:\n");
			sb.append(OrderText.describeOrderByMode(entry));
			sendAlert(EventType.ERROR,"Contingency was cancelled",sb.toString());			
		}
	}
	
	public void setChildOrderId(String childOrderId) {
		// The previous id, including null, is passed to addContingencyId before being overwritten.
		addContingencyId(this.childOrderId);
		this.childOrderId = childOrderId;
	}
	
	public String getChildOrderId() {
		return childOrderId;
	}
	
	/**
	 * Checks the child order of a new contingency and deletes or completes the contingency
	 * when the child order is canceled, expired, rejected or filled.
	 */		
	@Override
	public Label2 getPendingOrder() {
		// Validation applies only to NEW contingencies, and it returns null instead of the
		// superclass label when the child is not in the account.
		Label2 ret = super.getPendingOrder();
		if(getStatus() != OrderState2.NEW) return ret;
		CVSOrder retValue = findOrder(getAccount(),childOrderId);
		if(retValue == null) return null;
		if(OrderStatusHelper.isCanceledNotReplaced(retValue)) {
			setStatus(OrderState2.DELETED,"validate - cxl");
			if(ret == null) {
				ret = new Label2("Entry Order was canceled");
			}
		} else if(OrderStatusHelper.isExpired(retValue)) {
			setStatus(OrderState2.DELETED,"validate - expired");
			if(ret == null) {
				ret = new Label2("Entry Order is expired");
			}
		} else if(OrderStatusHelper.isRejected(retValue)) {
			setStatus(OrderState2.DELETED,"validate - rejected");
			if(ret == null) {
				ret = new Label2("Entry Order was rejected");
			}
		} else if(retValue.getState() == OrderStatus.FILLED) {
			setStatus(OrderState2.COMPLETE_FILLED,"validate");
			if(ret == null) {
				ret = new Label2("Entry Order was filled");
			}			
		} else if(markOrderIfNeeded(retValue)) {
			notifyOrderChange();
		}

		return ret;
	}	
	
	/**
	 * Marks the child order if needed and notifies about the order change.
	 */
	@Override
	public void onDone() {
		// Uses getOrderNoWait to look up the child, and notifies only when markOrderIfNeeded
		// reports a change.
		CVSOrder etrd = getOrderNoWait(getAccount(),childOrderId);
		if(etrd == null) return;
		if(markOrderIfNeeded(etrd)) {
			notifyOrderChange();
		}
	}
	
	/**
	 * If the child order was canceled/replaced, follows the replacing order and adjusts the
	 * contingency quantity by the change of the total quantity; then applies the child order.
	 * 
	 * @param accountMgr message view
	 * @param child this child order 
	 */
	private void attachOrder(MessageView accountMgr,CVSOrder child) {
		try {
        	if (OrderStatusHelper.isCanceledReplacing(child)) {
                CVSOrder replacingOrder = OrderResolver.fetchTopReplacingOrder(getOrderBook(), accountMgr, childOrderId);
				if (replacingOrder != null) {
					setChildOrderId(replacingOrder.getThisOrderId());
	                // Quantity follows the replacement only when it was not entered by the firm;
	                // e.g. child total 10, replacement 15, contingency quantity 10 becomes 15.
	                if (!replacingOrder.isEnteredByFirm() && child.getTotalQty() != replacingOrder.getTotalQty()) {
	                        int legDiff = replacingOrder.getTotalQty() - child.getTotalQty();
					    	// update contingency quantity only
					        if(legDiff != 0) {
	    				    int quantity = ((Integer) getAttribute(OrderParameter.QUANTITY)).intValue();
	    				    quantity += legDiff;
	    				    setAttribute(OrderParameter.QUANTITY,Integer.valueOf(quantity));
					        }
	                }
	                child = replacingOrder;
				}
			}
			// The resolved order, replacement or original, gets its order types applied and is
			// then validated.
			applyOrderTypes(child);
			getPendingOrder();			
		} catch(Throwable t) {
			ErrorReporter.report(t,getClass(),"update order and qty at attach");
		}		
	}
}
