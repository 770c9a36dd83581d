/*
 * Keeps the exit-order bookkeeping of one contingency. It holds two unplaced placeholder orders,
 * the id of the current exit, every id that has been current (exitIds), and a list that receives
 * the outgoing current id on each change. setCurrentExitId and replaceExitId update the current
 * id, the history and that list together under the lock on this, and both clear the dirty flag
 * that markDirty raises. describe picks the order to display from these fields, and release frees
 * the list.
 */
package CVS.contingency;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.PriceCodec;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderStatus;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ErrorReporter;

class ExitOrders extends LifecycleObject
{
	private CVSOrder primaryExit;
	private CVSOrder secondaryExit;
	/**
	 * Null until the first setCurrentExitId or replaceExitId; no method here sets it back to null.
	 */
	private String currentExitId;
	/**
	 * Ids in the order they were set. It holds no null entries, because setCurrentExitId and
	 * replaceExitId reject null and restoreExitIds filters nulls out.
	 */
	private String[] exitIds;
	private int sequence;
	private boolean submitted;
	private boolean dirty;
	private int retryCount;
	/**
	 * Receives the previous currentExitId through removeFromOrders each time the current id
	 * changes; setOrders replaces its whole contents.
	 */
	private ObjectList orders;
	
	public ExitOrders() 
	{
		this.primaryExit = OrderContingency.newUnplacedOrder();
		this.secondaryExit = OrderContingency.newUnplacedOrder();
		this.sequence = 0;
		
		this.retryCount = 0;
		this.exitIds = null;
		this.dirty = false;
		
		this.orders = new ObjectList(0);
	}
	
	@Override
	public void release() 
	{
        if (isReleased2()) 
        {
            return;
        }
        
        this.orders.release();
        super.release();
	}
	
	/**
	 * Prefers the order found by the current id. Only when no id is set does it fall back to the
	 * primary placeholder and then the secondary one, skipping any in UNPLACED_DELETED. It returns
	 * "" when nothing qualifies, including when the lookup by id finds no order. A NaN price
	 * yields the exchange description; otherwise the price is formatted with the contract's price
	 * symbol.
	 */
	public String describe(final OrderContingency contingency) 
	{
        CVSOrder orderInfo = null;
        if (this.currentExitId != null) 
        {
            orderInfo = contingency.findOrder(contingency.getAccount(), this.currentExitId);
        }
        else if (this.primaryExit.getState() != OrderStatus.UNPLACED_DELETED) 
        {
            orderInfo = this.primaryExit;
        }
        else if (this.secondaryExit.getState() != OrderStatus.UNPLACED_DELETED) 
        {
            orderInfo = this.secondaryExit;
        }
        
        if (orderInfo == null) 
        {
            return "";
        }
        
        if (Double.isNaN(orderInfo.getPrice())) 
        {
            return OrderTextFormatter.describeAny(orderInfo.getExchange());
        }
        
        return PriceCodec.formatValue(contingency.getOrder().getPriceSymbol(), orderInfo.getPrice());
    }
	
	public CVSOrder getPrimaryExit() 
	{
		return this.primaryExit;
	}
	
	public CVSOrder getSecondaryExit() 
	{
		return this.secondaryExit;
	}
	
	/**
	 * Ignores null and the id that is already current. Otherwise the old current id goes to
	 * orders, and the new id becomes current and is appended to a copy of exitIds that is one slot
	 * longer. Example: with [A] and current A, a call with B puts A into orders, leaves exitIds as
	 * [A, B] and makes B current. Failures are reported, not thrown.
	 */
	public void setCurrentExitId(String currentExitId) 
	{
	    if (currentExitId == null) 
	    {
	        return;
	    }
	    
	    try {
            synchronized (this) {
                if (this.currentExitId != null && this.currentExitId.equals(currentExitId)) 
                {
                    return;
                }
                
                this.removeFromOrders(this.currentExitId);
                this.currentExitId = currentExitId;
                
                String[] ids = null;
                if (this.exitIds == null) 
                {
                    ids = new String[1];
                }
                else 
                {
                    ids = new String[this.exitIds.length + 1];
                    for (int i = 0; i < this.exitIds.length; ++i) 
                    {
                        ids[i] = this.exitIds[i];
                    }
                }
                
                ids[ids.length - 1] = currentExitId;
                
                this.exitIds = ids;
                this.dirty = false;
            }
        }
        catch (Throwable t) 
        {
            ErrorReporter.report(t, this.getClass(), "CONT - exit: set exit order id: " + currentExitId);
        }
    }
	
	public String getCurrentExitId() 
	{
		return this.currentExitId;
	}
	
	/**
	 * If origExitId is in exitIds, its slot takes newExitId, which also becomes current; [A, B]
	 * with replace(B, C) gives [A, C] with C current, and the length stays the same. If both ids
	 * are absent, newExitId is recorded through setCurrentExitId, whose lock on this re-enters. If
	 * only newExitId is already listed, the only change is that dirty is cleared.
	 */
	public void replaceExitId(final String origExitId, final String newExitId) {
        if (origExitId == null || newExitId == null || origExitId.equals(newExitId)) 
        {
            return;
        }
        
        try {
            synchronized (this) {
                int index = -1;
                if (this.exitIds != null) 
                {
                    for (int i = 0; i < this.exitIds.length; ++i) 
                    {
                        if (this.exitIds[i].equals(origExitId)) 
                        {
                            index = i;
                            break;
                        }
                    }
                }
                
                if (index < 0) 
                {
                    if (this.exitIds != null) 
                    {
                        for (int i = 0; i < this.exitIds.length; ++i) 
                        {
                            if (this.exitIds[i].equals(newExitId)) 
                            {
                                index = i;
                                break;
                            }
                        }
                    }
                    
                    if (index < 0) 
                    {
                        this.setCurrentExitId(newExitId);
                    }
                }
                else 
                {
                    this.removeFromOrders(this.currentExitId);
                    this.currentExitId = newExitId;
                    this.exitIds[index] = newExitId;
                }

                this.dirty = false;
            }
        }
        catch (Throwable t) 
        {
            ErrorReporter.report(t, this.getClass(), "CONT - exit: replace exit order id");
        }
    }
	
	/**
	 * Returns the internal array itself, so callers also see later in-place replacements made by
	 * replaceExitId. A null history is first turned into an empty array.
	 */
	public String[] getExitIds() 
	{
        synchronized (this) {
            if (this.exitIds == null) 
            {
                this.exitIds = new String[0];
            }
            return this.exitIds;
        }
    }
	
	/**
	 * Replaces the history with the non-null ids in their given order, so [A, null, B] becomes [A,
	 * B]. Null, empty or all-null input leaves the history unchanged, and currentExitId is never
	 * touched.
	 */
	public void restoreExitIds(final String[] orderIds) 
	{
        if (orderIds == null || orderIds.length == 0) {
            return;
        }
        
        try {
            synchronized (this) {
                int nevermindCount = 0;
                for (int i = 0; i < orderIds.length; ++i) 
                {
                    if (orderIds[i] != null) 
                    {
                        ++nevermindCount;
                    }
                }
                if (nevermindCount == 0) 
                {
                    return;
                }
                
                int j = 0;
                this.exitIds = new String[nevermindCount];
                for (int k = 0; k < orderIds.length; ++k) 
                {
                    if (orderIds[k] != null) 
                    {
                        this.exitIds[j] = orderIds[k];
                        ++j;
                    }
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "CONT - exit: restore exit orders id");
        }
    }
	
	/**
	 * Appends the id to orders; callers pass the outgoing current id.
	 */
	private void removeFromOrders(final String orderId) {
        this.orders.add(orderId);
    }
	
	public ObjectListView getOrders() 
	{
        return this.orders.getView();
    }
	
	public void setOrders(final ObjectListView view) 
	{
        // Locks the list itself rather than this, so it does not wait for the exit-id methods.
        synchronized (this.orders) {
            this.orders.clear();
            this.orders.addAll(view);
        }
    }
	
	public void setSequence(int sequence) 
	{
		this.sequence = sequence;
	}
	
	public int getSequence() 
	{
		return this.sequence;
	}
	
	public void setSubmitted(boolean submitted) 
	{
		this.submitted = submitted;
	}
	
	public boolean isSubmitted() 
	{
		return this.submitted;
	}
	
	public boolean isDirty() 
	{
		return this.dirty;
	}
	
	/**
	 * Only this raises dirty. setCurrentExitId and replaceExitId clear it, except on their early
	 * no-op returns.
	 */
	public void markDirty() 
	{
		this.dirty = true;
	}
	
	public void setRetryCount(int retryCount) 
	{
		this.retryCount = retryCount;
	}
	
	public int getRetryCount() 
	{
		return this.retryCount;
	}

	/**
	 * Whether these exits are cancelled when the contingency is unregistered; set by
	 * ContainerInterrogator's cancel-on-unregister toggle. The strategies' unregister leaves a
	 * submitted exit working.
	 */
	public void setEnabled(boolean enabled) 
	{
		// Stored inverted in submitted, so setEnabled(true) reads back as isSubmitted() false, and
		// a later setSubmitted overwrites it.
		this.submitted = !enabled;
	}
}
