/*
 * Builds a CVSOrder from a MultiLegOrder: leg securities are first swapped in place for their
 * identity contracts, then order-wide fields, each leg's fields and lastly the execution mode,
 * state and give-up details are copied across. The session type is resolved once from the current
 * leg and its mode is applied to every leg's contract. The factory is a lazily created single
 * instance, and the shorter overloads pass null for the connection and id.
 */
package CVS.orderentry2;

import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.OrderEntryUtilities;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderCacheUtil;
import CVS.dom.connection.OrderLinkType;
import lombok.SneakyThrows;

/**
This class is a utility class to convert MultiLegOrder objects
into CVSOrder objects
*******************************************************************************/
public class OrderFactory
{
	private static OrderFactory instance = null;
	
	private OrderFactory()
	{
	    
	}
	
	public static OrderFactory getInstance()
	{
		// Created on the first call; every later call returns that same instance.
		if(instance == null)
		{
			instance = new OrderFactory();
		}
		return instance;
	}
	
	public CVSOrder createOrder(MultiLegOrder mleg) 
	{
		return createOrder(null, mleg);
	}

	public CVSOrder createOrder(String id, MultiLegOrder mleg) 
	{
		return createOrder(null, id, mleg);
	}
	
	/*****************************************************************
	Create the CVSOrder from the given multi-leg order.
	******************************************************************/
	@SneakyThrows
	public CVSOrder createOrder(MessageView connection, String id, MultiLegOrder mleg) 
	{
	    // @SneakyThrows lets this exception leave the method without a throws clause, so callers
	    // get it even though the signature declares none.
	    if(mleg == null)
	        throw new SessionException(ErrorCode.INTERNAL_ERROR, "Null Pointer Exception");

	    // Replace each leg security with its identity contract
		ContractFactory contractFactory = ContractFactory.getInstance();
		// This changes the caller's mleg in place, so the later reads of leg securities and of the
		// current leg security all see the identity contracts; null legs are left as they are.
		for (int i = 0; i < mleg.getLegCount(); i++)
		{
		    Contract cnt = mleg.getLegSecurity(i);
		    if (cnt != null)
		    {
		        cnt = OrderCacheUtil.identity(cnt);
		        mleg.setLegSecurity(i, cnt);                
		    }
		}
		
		// Sized by the leg count, matching the per-leg setters called in the loop below.
		CVSOrder order = new CVSOrder(mleg.getLegCount());
        order.setAccount(connection);
		order.setTag(OrderLinkType.THIS_ORDER, id);
		order.setExchange(mleg.getRouting());
		order.setDuration(mleg.getTimeInForce());
		
		// Only GTD carries an expiry and only FAK a minimum quantity, taken from the sequence and
		// set only when positive; other time-in-force values set neither.
		if(mleg.getTimeInForce() == TimeInForce.GTD)
			order.setGoodTill(mleg.getExpireTime());
		else if(mleg.getTimeInForce() == TimeInForce.FAK)
		{
			if(mleg.getSequence() > 0 )
				order.setMinQuantity(mleg.getSequence()); 
		}
		
		// A NaN price or stop price means unset and is not copied.
		if(!Double.isNaN(mleg.getPrice()))
			order.setPrice(mleg.getPrice());

		if(!Double.isNaN(mleg.getStopPrice()))
		    order.setStopPrice(mleg.getStopPrice());

		order.setSequence(mleg.getCurrentLeg());
		
        // Resolved once from the current leg; the code derived from it is applied to every leg's
        // contract below.
        TradeType sessionType = OrderEntryUtilities.resolveSessionType(mleg.getCurrentLegSecurity());
		byte mode = OrderEntryUtilities.sessionTypeToCode(sessionType);
		for(int i = 0; i < mleg.getLegCount(); i++)
		{
		    order.setBuySell(i, mleg.getLegInstrument(i));
			order.setTotalQty(i, mleg.getLegQuantity(i));
			
			Contract cnt = mleg.getLegSecurity(i);
			// Normalizing is tried only for contracts the factory can resolve, and a null result
			// from either step keeps the contract from the step before.
			if (contractFactory.canResolve(cnt))
			{
				Contract newCnt = contractFactory.normalize(cnt);
				if (newCnt != null)
					cnt = newCnt;
			}

			Contract newCnt = contractFactory.applyMode(cnt, mode);
			if (newCnt != null)
				cnt = newCnt;
			
			// The contract stored here is the normalized, mode-applied one, and for the current
			// leg it also supplies the source timestamp's basis and exchange.
			order.setContract(i, cnt);
			
			// Tie to current leg
			if (i == mleg.getCurrentLeg())
	            order.setSourceTime(new Timestamp2(cnt));
			
			order.setOpenClose(i, mleg.getLegPrice(i));
		}
		
		if(!Double.isNaN(mleg.getPrice()))
		{
		}
		
        // A zero-price limit replaces the routing set earlier with OrderType.EVEN.
        if (OrderEntryUtilities.isZeroPriceLimit(mleg))
		{
			order.setExchange(OrderType.EVEN);
		}
        
        // The session type resolved from the current leg.
        order.setExecutionMode(sessionType);
		order.setState(OrderStatus.PENDING_ACCEPT);
		
        // Give-up orders carry the feature plus the staging id as account and the external
        // reference as firm id.
        if (mleg.hasAccount(OrderFeature.GIVE_UP)) 
        {
            order.addContingency(OrderFeature.GIVE_UP);
            order.setGiveUpAccount(mleg.getStagingId());
            order.setGiveUpFirmId(mleg.getExternalRef());               
        }        
		
		return order;
	}
}
