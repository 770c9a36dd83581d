/*
 * Base class for the split profitable exit scenarios. It fixes the group name passed to
 * OrderContingencyTest and builds descriptors that turn target prices into whole-tick offsets from
 * an order's current price, with a 33 percent quantity share.
 */
package CVS.order.lmt.attach;

import CVS.util.ErrorReporter;
import app.trading.contingency.OrderContingencyTest;
import CVS.contingency.OrderEntryType;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.dom.connection.CVSOrder;

public class SplitProfitableExit extends OrderContingencyTest
{
	public SplitProfitableExit(String description)
	{
		super("Split Profitable Exit", description);
	}
	
	protected SplitProfitableExitDescriptor createStandardDescriptor(CVSOrder order, double offset1Price, double offset2Price)
	{
		// offsets
    	SplitProfitableExitDescriptor descriptor = new SplitProfitableExitDescriptor();
    	try
    	{
    		// set offsets
        	int offset_1 = (int)Math.round((order.getPrice() - offset1Price) / order.getContract().getTickSize());
        	int offset_2 = (int)Math.round((order.getPrice() - offset2Price) / order.getContract().getTickSize());
        	descriptor.setOffset1(offset_1);
       		descriptor.setOffset2(offset_2);
       		
       		descriptor.setPercentQuantity(33);
       	}
    	catch (Throwable t)
    	{
    		ErrorReporter.report(t, this.getClass(), "CONT - create standard descriptor");
    	}

    	return descriptor;
	}
	
	/**
	 * Same offset calculation as the standard descriptor, with the limit type set to REVERSE_LIMIT
	 * after the quantity share.
	 */
	protected SplitProfitableExitDescriptor createReversedDescriptor(CVSOrder order, double offset1Price, double offset2Price)
	{
		// offsets
    	SplitProfitableExitDescriptor descriptor = new SplitProfitableExitDescriptor();
    	try
    	{
    		// set offsets
        	int offset_1 = (int)Math.round((order.getPrice() - offset1Price) / order.getContract().getTickSize());
        	int offset_2 = (int)Math.round((order.getPrice() - offset2Price) / order.getContract().getTickSize());
        	descriptor.setOffset1(offset_1);
       		descriptor.setOffset2(offset_2);
       		
       		descriptor.setPercentQuantity(33);
       		
       		// reverse it
       		descriptor.setLimitType(OrderEntryType.REVERSE_LIMIT);
    	}
    	catch (Throwable t)
    	{
    		ErrorReporter.report(t, this.getClass(), "CONT - create reversed descriptor");
    	}
 
    	return descriptor;
	}
}
