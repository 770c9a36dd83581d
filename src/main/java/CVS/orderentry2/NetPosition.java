/*
 * Nets the orders of one ContractProfitEngine into a single entry: the constructor hooks a
 * NetPositionListener onto the engine, and the engine's callbacks drive recalculate and the two
 * fire methods, which relay changes to this object's own ConnectionDataListener list. recalculate
 * walks the engine's refreshed offset positions to set the net quantity, side and weighted
 * average, while the value getters read profit figures straight from the engine. Once released, or
 * when no engine was given, the getters return NaN, an empty view or null instead of touching the
 * engine. Equality and hashing rest only on the contract held through getPrice.
 */
package CVS.orderentry2;

import CVS.r.order.MessageView;
import CVS.order.FeedSource;
import CVS.order.Side;
import CVS.order.text.codec.BuySellCodec;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.PriceCodec;
import CVS.test.InstanceMonitor;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Objects;

/**
 * Net position over the orders of a {@link ContractProfitEngine}.
 * 
 * The key concept here is that there is a net quantity, a net average price
 * and then there is a net profit or loss.
 */
public class NetPosition extends OrderEntry
{
    /**
     * Pairs with the onInstanceCreated report made in the constructor, so InstanceMonitor sees
     * both the creation and the release of each instance.
     */
    @Override
    protected void finalize() throws Throwable
    {
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        super.finalize();
    }

    /**
     * With a null pos no engine listener is registered and recalculate returns at once, so the
     * object only carries its connection and an empty listener list.
     */
    public NetPosition(MessageView connection, ContractProfitEngine pos)
    {
        super();
        InstanceMonitor.getInstance().onInstanceCreated(getClass());

        // The connection is kept through setContract, which is why getKey, getMessageView and
        // getAccountKey all return it.
        setContract(connection);
        // Created before the pos check so addListener, removeListener and release work even when
        // no engine was given.
        listeners = new ObjectList(1);

        if (pos != null)
        {
            // The engine's contract is kept through setPrice; getInstrument, equals, hashCode and
            // the order id key all read it back from there.
            setPrice(pos.getContract());
            position = pos;
            
            // Calculate the position profit
            shadowPosition = new ContractProfitEngine(connection, pos.getContract());
    
            // Registered last, after position and shadowPosition are set, so a callback arriving
            // at once finds the engine in place.
            positionListener = new NetPositionListener(this);
            position.addListener(positionListener);
        }
        
        // Fills quantity, side and average straight away rather than waiting for the first
        // positions-set callback.
        recalculate();
    }

    /*****************************************************************
     * Override Release
     ****************************************************************/
    @Override
    public void release()
    {
        // Makes repeated release calls a no-op.
        if (isReleased2())
            return;
        // The listener must come off while position is still referenced; once position is nulled
        // below it could no longer be removed.
        if (position != null)
            position.removeListener(positionListener);
        positionListener = null;

        listeners.release();

        // shadowPosition is created by this object and so released here, whereas position comes
        // from the caller and is only dropped, not released.
        if (shadowPosition != null)
            shadowPosition.release();
        position = null;

        super.release();
    }

    /**
     * The key of the account the position is held in (the connection given at construction).
     */
    public MessageView getKey()
    {
        return getContract();
    }

    public MessageView getMessageView()
    {
        return getContract();
    }

    public MessageView getAccountKey()
    {
        return getContract();
    }

    /**
     * The contract the position is in.
     */
    public CVS.contract.Contract getInstrument()
    {
        return getPrice();
    }

    /**
     * True when the orders net out to no open quantity.
     */
    public boolean isClosed()
    {
        // Order quantity is the absolute net set by recalculate, so buys and sells that cancel,
        // such as 5 bought and 5 sold, count as closed.
        return getOrderQuantity() == 0;
    }

    /**
     * True when the position is held in an option contract.
     */
    public boolean isOptionPosition()
    {
        return CVS.contract.ContractFactory.getInstance().isOption(getInstrument());
    }

    /**
     * The right (put or call) of the option the position is held in, null for other contracts.
     */
    public CVS.order.OptionRight getOptionRight()
    {
        return CVS.order.text.OrderEntryUtilities.getOptionType(getInstrument());
    }

    public ContractProfitEngine getPosition()
    {
        return position;
    }
    
    /**
     * Unlike getOrders, which returns null without an engine, this returns an empty view, and it
     * reads the engine's getOrders rather than its refreshed offset positions.
     */
    public ObjectListView getPositionSnapshot()
    {
        if (isReleased2())
            return new ObjectList(0).getView();

        ContractProfitEngine pos = getPosition();
        if (pos != null)
            return pos.getOrders();
        
        return new ObjectList(0).getView();
    }
    
    @Override
    public boolean equals(Object object)
    {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        NetPosition that = (NetPosition) object;
        // Only the contract is compared, so two positions in the same contract under different
        // connections are equal and hash alike.
        return Objects.equals(getPrice(), that.getPrice());
    }
    
    @Override
    public int hashCode()
    {
        return Objects.hashCode(getPrice());
    }    
    
    public void refresh()
    {
        recalculate();        
    }
    
    /*****************************************************************
     * When orders are added/removed, change the overall details
     ****************************************************************/
    protected void recalculate()
    {
        // Leaves the previous net figures untouched when released or when there is no engine.
        if (isReleased2())
            return;

        try
        {
            // longs is the signed net (buys add, everything else subtracts), quan the gross sum of
            // item quantities, tot the sum weighted for the average.
            int longs = 0;
            int quan = 0;
            double tot = 0;
            OrderEntryItem item;
            boolean containsInvalidOrders = false;
            
            ContractProfitEngine pos = getPosition();
            if (pos == null)
            	return;
            
            /** Use the refreshed offset positions set */
            ObjectListView set = pos.getRefreshedOffsetPositions();

            for (int i = 0; i < set.size(); i++)
            {
                item = (OrderEntryItem) set.get(i);
                // Empty slots in the view are skipped and add nothing to any total.
                if (item == null)
                    continue;

                OrderEntry order = item.getOrder();
                // Any side other than BUY subtracts; for items of 5 on a BUY order and 3 on a SELL
                // order, longs ends at 2 and quan at 8.
                if (order.getSide() == Side.BUY)
                {
                    longs = longs + item.getQuantity();
                }
                else
                {
                    longs = longs - item.getQuantity();
                }
                quan = quan + item.getQuantity();
                // With those items and order quantities of 100 and 110, tot is 5*100 + 3*110 = 830
                // and the average below is 830 / 8 = 103.75.
                tot = tot + item.getQuantity() * order.getQuantity();
                containsInvalidOrders |= item.getOrder().hasParseFailed();
            }

            // The parse error is decided afresh on every pass, so it clears by itself once no
            // item's order has a failed parse.
            if (containsInvalidOrders)
            {
                recordParseError((Throwable) null);
            }
            else
            {
                clearParseError();
            }
            
            // The magnitude goes to the quantities and the sign to the side; a net of -2 gives
            // quantity 2 and SELL, and a net of 0 gives BUY.
            setOrderQuantity(Math.abs(longs));
            double avg = Double.NaN;
            // An empty set leaves quan at 0, so the average stays NaN instead of dividing by zero.
            if (quan != 0)
                avg = tot / quan;
            setQuantity(avg);
            setSide(longs >= 0 ? Side.BUY : Side.SELL);
            setLastQuantity(Math.abs(longs));
        }
        catch(Throwable t)
        {
            // Failures are reported, not rethrown, so the listener's callback still goes on to
            // notify after a failed recalculation.
            ErrorReporter.report(t, getClass(), "Net Position - update");
        }
    }

    /*****************************************************************
     * Returns the positive/negative amount 
     ****************************************************************/
    public double getNetValue()
    {
        if (isReleased2())
            return Double.NaN;

       	ContractProfitEngine pe = getPosition();
        if (pe == null)
            return Double.NaN;

        // Combines the two figures returned separately by getFirstValue and getSecondValue.
        return sumIgnoringNaN(pe.getTotalProfit(), pe.getOffsetProfit());
    }

    /*****************************************************************
     * Returns the positive/negative amount given this order
     ****************************************************************/
    public double getNetValueFor(OrderEntry order)
    {
        if (isReleased2())
            return Double.NaN;

       	ContractProfitEngine pe = getPosition();
        if (pe == null)
            return Double.NaN;

        return sumIgnoringNaN(pe.getRealizedProfit(order), pe.getUnrealizedProfit(order));        
    }

    /**
     * NaN only when both inputs are NaN; a single NaN counts as 0, so NaN and 12.5 give 12.5.
     */
    private double sumIgnoringNaN(double d1, double d2)
    {
        if (Double.isNaN(d1) && Double.isNaN(d2))
            return Double.NaN;

        double sum = 0;
        if (!Double.isNaN(d1))
            sum += d1;
        
        if (!Double.isNaN(d2))
            sum += d2;
        
        return sum;
    }
    
    /*****************************************************************
     * Returns the positive/negative amount 
     ****************************************************************/
    public double getFirstValue()
    {
        if (isReleased2())
            return Double.NaN;

       	ContractProfitEngine pe = getPosition();
        if (pe == null)
            return Double.NaN;

        return pe.getTotalProfit();
    }
    
    /*****************************************************************
     * Returns the positive/negative amount 
     ****************************************************************/
    public double getSecondValue()
    {
        if (isReleased2())
            return Double.NaN;

       	ContractProfitEngine pe = getPosition();
        if (pe == null)
            return Double.NaN;

        return pe.getOffsetProfit(); 	
    }
    
    /*****************************************************************
     * Returns the positive/negative amount given this order
     ****************************************************************/
    public double getValueFor(OrderEntry order)
    {
        if (isReleased2())
            return Double.NaN;

        ContractProfitEngine pe = getPosition();
        if (pe == null)
            return Double.NaN;

        // The engine's single position-profit figure for the order, unlike getNetValueFor, which
        // adds its realized and unrealized parts.
        return pe.getPositionProfit(order);        
    }

    /*****************************************************************
     * Returns the profit of the position's orders
     ****************************************************************/
    public double getAverage()
    {
        if (isReleased2())
            return Double.NaN;

        ContractProfitEngine pe = getPosition();
        if (pe == null)
            return Double.NaN;
        
        // Returns the engine's orders profit; the average worked out in recalculate is held in
        // getQuantity instead.
        return pe.getOrdersProfit();
    }

    /*****************************************************************
     * Include functions for OrderEntry listener support
     ****************************************************************/
    public void addListener(ConnectionDataListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(ConnectionDataListener listener)
    {
        // Removal is by identity, so only that exact listener instance is dropped, not one that is
        // merely equal to it.
        listeners.removeIdentity(listener);
    }

    /** Notifies the listeners of a market price update */
    protected void fireMarketPriceUpdated()
    {
        // Stamped before notifying, so a listener that reads getLastMarketUpdate during its
        // callback sees the new time.
        lastMarketUpdate = System.nanoTime();

        for (int i = 0; i < listeners.size(); i++)
        {
            ConnectionDataListener listener = (ConnectionDataListener) listeners
                    .get(i);
            try
            {
                // Market updates reach listeners through onAdded with the connection and this
                // object; an exception from one listener is reported and the loop moves on to the
                // rest.
                if (listener != null)
                    listener.onAdded(getContract(), this);
            }
            catch (Exception e)
            {
                ErrorReporter.report(e, getClass(),
                        "OrderEntry/Server/CVSNetPosition - marketPriceUpdated");
            }
        }
    }

    /** Notifies the listeners of a positions set update */
    protected void firePositionsUpdated()
    {
        // Positions-set updates reach listeners through onRemoved, after the listener has already
        // run recalculate.
        lastPositionsUpdate = System.nanoTime();

        for (int i = 0; i < listeners.size(); i++)
        {
            ConnectionDataListener listener = (ConnectionDataListener) listeners.get(i);
            try
            {
                listener.onRemoved(getContract(), this);
            }
            catch(Exception e)
            {
                ErrorReporter.report(e, getClass(), "OrderEntry/Server/CVSNetPosition - positionsSetUpdated");
            }
        }
    }

    /**
     * Returns System.nanoTime when last market update occurred
     * @see System#nanoTime()
     */
    public long getLastMarketUpdate()
    {
        // Holds 0 until the first market update; values are System.nanoTime readings, useful only
        // for comparing with one another.
        return lastMarketUpdate;
    }

    /**
     * Returns System.nanoTime when last positions update occurred
     * @see System#nanoTime()
     */
    public long getLastPositionsUpdate()
    {
        return lastPositionsUpdate;
    }

    /**
     * Returns the position's reference price for the given side
     */
    public double getSideValue(Side executionSide)
    {
        if (isReleased2())
            return Double.NaN;

        ContractProfitEngine pos = getPosition();
        if (pos != null)
            return pos.getReferencePrice(executionSide);
        
        // Without an engine there is no reference price for either side.
        return Double.NaN;
    }

    @Override
    public Object clone()
    {
        ContractProfitEngine pos = getPosition();
        if(pos == null) return null;
        // With no engine there is nothing to copy, so null is returned; otherwise the copy is
        // built on the same engine instance.
        return new NetPositionCopy(getContract(), pos);
    }

    /** NetPosition isn't associated with any venue */
    @Override
    public String getVenue()
    {
        // describe shows this null in its fallback text when the contract is missing.
        return null;
    }
    
    /** This is a net position */
    @Override
    public OrderKind getOrderKind()
    {
        return OrderKind.NET;
    }
    
    public ObjectListView getOrders()
    {
    	ContractProfitEngine pos = getPosition();
    	if (pos == null)
    		return null;
    	
        // Returns null without an engine, so callers must check, unlike getPositionSnapshot.
        return pos.getRefreshedOffsetPositions();
    }
    
    /** Builds and caches the order id value */
    @Override
    public String getOrderIdValue()
    {
        // Built once and cached; later changes to the contract, account or description are not
        // reflected in the key.
        if (key == null)
        {
            MessageView view = getContract();
            if (view == null)
            {
                // Nothing is cached on this path, so every later call retries and reports again
                // until a connection is present.
                ErrorReporter.report(new Exception("IS JUST WARNING: Account is null for position "+this), getClass());
                return null;
            }
                
            FeedSource account = view.getAccount();
            
            StringBuffer buffer = new StringBuffer();
            // The key reads contract, source and description joined by underscores; a null account
            // leaves an empty middle part, giving two underscores in a row.
            buffer.append(getPrice());
            buffer.append("_");
            buffer.append(account == null ? "" : BuySellCodec.formatSource(account));
            buffer.append("_");
            buffer.append(view.getDescription());                   
            key = buffer.toString();
        }
        
        return key;        
    }
    
    /** 
     * Return a string suitable to place into a user interface, describing
     * this connection instance
     */
    @Override
    public String describe()
    {
        // A net of 0 is stored as BUY by recalculate, so a flat position reads as Net Long 0.
        String actSide = getSide() == Side.BUY ? "Net Long" : "Net Short";
        Object price = getPrice() != null ? (Object) getPrice() : (Object) ("Unsupported (" + getVenue() + ")");

        // The pooled builder goes back to the pool right after toString, so it must not be kept or
        // used after recycling.
        StringBuilder sb = StringBuilderPool.borrow();

        sb.append(actSide);
        sb.append(" ");
        sb.append(getOrderQuantity());
        sb.append(" ");
        sb.append(price);
        sb.append(" @");

        // getQuantity holds the weighted average from recalculate, formatted for the type code; a
        // NaN average from an empty set is passed on as is.
        sb.append(PriceCodec.formatValue(getTypeCode(), getQuantity()));
        
        String value = sb.toString();        
        StringBuilderPool.recycle(sb);
        
        return value;
    }
    
    /*****************************************************************
     * Members
     ****************************************************************/
    private String key;
    /**
     * Engine owned by the caller; listened to but never released here.
     */
    private ContractProfitEngine position;
    /**
     * Second engine built from the same connection and contract; owned and released by this
     * object.
     */
    private ContractProfitEngine shadowPosition;
    private ObjectList listeners;
    /**
     * Kept so release can remove the very instance that was added.
     */
    private NetPositionListener positionListener;
    private long lastMarketUpdate;
    private long lastPositionsUpdate;
}
