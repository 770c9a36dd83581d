/*
 * Builds OCO exit descriptors that pair a trailing stop with a split profitable exit for a given
 * entry order, for use by the scenario subclasses. Both builders read the account, contract, side
 * and remaining quantity from the entry order. They convert the caller's absolute prices into tick
 * offsets from the entry price. They then write the same account, contract, opposite side and
 * quantity onto the descriptor and onto its STOP_LOSS_EXIT and SPLIT_PROFITABLE_EXIT legs. The
 * reversed builder adds REVERSE_STOP on the trailing stop and REVERSE_LIMIT on the split exit. Any
 * Throwable is reported, and the descriptor built so far is still returned.
 */
package CVS.order.scenarios;

import CVS.contingency.OrderParameter;
import CVS.contingency.OrderEntryType;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.order.algo.TrailingStopExitOrder;
import CVS.r.order.Security;
import CVS.util.ErrorReporter;
import app.trading.contingency.OrderContingencyTest;

/**
 * Base class for strategies that use OCO Trailing Stop or Split Profitable Exit descriptors.
 */
public class OcoExitDescriptorBase extends OrderContingencyTest {
    
    public OcoExitDescriptorBase(String inDescription) {
        // Every subclass shares this category string; only the per-scenario description differs.
        super("OCO Trailing Stop or Split Profitable Exit", inDescription);
    }
    
    /**
     * Creates a standard OCO Trailing Stop or Split Profitable Exit descriptor.
     * The trailing stop uses a STOP order type.
     */
    protected OcoTrailingStopOrSplitExit createStandardDescriptor(
            CVSOrder entryOrder,
            double trailingStopPrice,
            double splitExit1Price,
            double splitExit2Price,
            double activationPrice) {
        
        // The descriptor is created before the try block, so an object exists to return even if
        // configuration throws.
        OcoTrailingStopOrSplitExit exitDescriptor = new OcoTrailingStopOrSplitExit();
        
        try {
            Security account = entryOrder.getAccount();
            Contract contract = entryOrder.getContract();
            // Exits trade against the entry: BUY maps to SELL, and any other side maps to BUY.
            Side exitSide = entryOrder.getBuySell() == Side.BUY ? Side.SELL : Side.BUY;
            // Remaining quantity sizes the exits. For example, a 20-lot with 2 filled gives the 18
            // the scenarios expect.
            int qty = entryOrder.getRemainingQty();
            
            // Configure Trailing Stop
            TrailingStopExitOrder trailingStop = 
                exitDescriptor.getTrailingStop();
            // The offset is the signed number of ticks from the entry price to the trailing price,
            // rounded to absorb floating-point error. Example with tick 0.25, ask 100.00 and bid
            // 99.75: a sell entry at 126.25 and a trailing price of 142.25 (BID + 170 ticks) give
            // (142.25 − 126.25) / 0.25 = 64.
            int trailingOffset = (int)Math.round(
                (trailingStopPrice - entryOrder.getPrice()) / contract.getTickSize()
            );
            
            trailingStop.setField(OrderParameter.OFFSET, trailingOffset);
            // The trigger, stop offset and breakeven are the constants 1, 2 and 2 for every
            // descriptor; only the offset and activation price come from the caller.
            trailingStop.setField(OrderParameter.TRAILING_TRIGGER, 1);
            trailingStop.setField(OrderParameter.STOP_OFFSET, 2);
            trailingStop.setField(OrderParameter.BREAKEVEN_VALUE, 2);
            // The activation price is stored as a price, not converted to ticks.
            trailingStop.setField(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, activationPrice);
            trailingStop.setOrderType(OrderType.STOP);
            
            // Configure Split Profitable Exit
            SplitProfitableExitDescriptor splitExit = 
                exitDescriptor.getSplitProfitable();
            
            // Split offsets run the other way, entry minus exit. With the same numbers, 126.25 −
            // 62.25 (BID − 150 ticks) = 64.00, giving 256 ticks; BID − 170 ticks is 57.25, giving
            // 276.
            int splitOffset1 = (int)Math.round(
                (entryOrder.getPrice() - splitExit1Price) / entryOrder.getContract().getTickSize()
            );
            int splitOffset2 = (int)Math.round(
                (entryOrder.getPrice() - splitExit2Price) / entryOrder.getContract().getTickSize()
            );
            
            splitExit.setOffset1(splitOffset1);
            splitExit.setOffset2(splitOffset2);
            splitExit.setPercentQuantity(33);
            
            // Set parent fields
            exitDescriptor.setField(OrderParameter.ACCOUNT, account);
            exitDescriptor.setField(OrderParameter.CONTRACT, contract);
            exitDescriptor.setField(OrderParameter.BUY_SELL, exitSide);
            exitDescriptor.setField(OrderParameter.QUANTITY, qty);
            
            // Set stop loss exit fields
            exitDescriptor.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, 
                OrderParameter.ACCOUNT, account);
            // The descriptor and its two legs each receive the same four values, so the stop-loss
            // and split legs agree with the parent on account, contract, side and quantity.
            exitDescriptor.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, 
                OrderParameter.CONTRACT, contract);
            exitDescriptor.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, 
                OrderParameter.BUY_SELL, exitSide);
            exitDescriptor.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, 
                OrderParameter.QUANTITY, qty);
            
            // Set split profitable exit fields
            exitDescriptor.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, 
                OrderParameter.ACCOUNT, account);
            exitDescriptor.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, 
                OrderParameter.CONTRACT, contract);
            exitDescriptor.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, 
                OrderParameter.BUY_SELL, exitSide);
            exitDescriptor.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, 
                OrderParameter.QUANTITY, qty);
                
        } catch (Throwable t) {
            // Any Throwable, errors included, is reported under this label and not rethrown.
            ErrorReporter.report(t, getClass(), 
                "CONT - create standard descriptor");
        }
        
        // This is the object created above, so the result is non-null whether or not configuration
        // finished.
        return exitDescriptor;
    }
    
    /**
     * Creates a reversed OCO descriptor: the trailing stop uses REVERSE_STOP
     * and the split profitable exit uses REVERSE_LIMIT.
     */
    protected OcoTrailingStopOrSplitExit createReversedDescriptor(
            CVSOrder entryOrder,
            double trailingStopEntryPrice,
            double splitExit1Price,
            double splitExit2Price,
            double activationPrice) {
        
        // Built like createStandardDescriptor; the only additions are the two reverse entry types
        // set below.
        OcoTrailingStopOrSplitExit exitDescriptor = new OcoTrailingStopOrSplitExit();
        
        try {
	        	Security account = entryOrder.getAccount();
	        	Contract contract = entryOrder.getContract();
	        	Side exitSide = entryOrder.getBuySell() == Side.BUY ? Side.SELL : Side.BUY;
	        	int qty = entryOrder.getRemainingQty();
        
        
	        	// Configure Trailing Stop
	        	TrailingStopExitOrder trailingStopEntry = 
	        		exitDescriptor.getTrailingStop();
	        	// Uses the same offset formula as the standard builder: trailing price minus entry
	        	// price, in rounded ticks.
	        	int offset = (int)Math.round(
	        		(trailingStopEntryPrice - entryOrder.getPrice()) / contract.getTickSize()
	        		);
	        
	        	trailingStopEntry.setField(OrderParameter.OFFSET, offset);
	        	trailingStopEntry.setField(OrderParameter.TRAILING_TRIGGER, 1);
	        	trailingStopEntry.setField(OrderParameter.STOP_OFFSET, 2);
	        	trailingStopEntry.setField(OrderParameter.BREAKEVEN_VALUE, 2);
	        	trailingStopEntry.setField(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, activationPrice);
	        	trailingStopEntry.setOrderType(OrderType.STOP);
	        	// REVERSE_STOP is set after the STOP order type, so the trailing stop carries both
	        	// settings.
	        	trailingStopEntry.setLimitType(OrderEntryType.REVERSE_STOP);
        
	        	// Configure Split Profitable Exit
	        	SplitProfitableExitDescriptor splitExit = 
	        		exitDescriptor.getSplitProfitable();
        
	        	int splitOffset1 = (int)Math.round(
	        		(entryOrder.getPrice() - splitExit1Price) / entryOrder.getContract().getTickSize()
	        		);
	        	int splitOffset2 = (int)Math.round(
	        		(entryOrder.getPrice() - splitExit2Price) / entryOrder.getContract().getTickSize()
	        		);
	        	splitExit.setOffset1(splitOffset1);
	        	splitExit.setOffset2(splitOffset2);
	        	splitExit.setPercentQuantity(33);        	
	        	// REVERSE_LIMIT is set on the split exit; the standard builder never calls
	        	// setLimitType.
	        	splitExit.setLimitType(OrderEntryType.REVERSE_LIMIT);
	            
	        	// Set parent fields
	        	exitDescriptor.setField(OrderParameter.ACCOUNT, account);
	        	exitDescriptor.setField(OrderParameter.CONTRACT, contract);
	        	exitDescriptor.setField(OrderParameter.BUY_SELL, exitSide);
	        	exitDescriptor.setField(OrderParameter.QUANTITY, qty);
            
	        	// Set exit fields
	        	exitDescriptor.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, 
	        		OrderParameter.ACCOUNT, account);
	        	exitDescriptor.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, 
	        		OrderParameter.CONTRACT, contract);
	        	exitDescriptor.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, 
	        		OrderParameter.BUY_SELL, exitSide);
	        	exitDescriptor.setField(CVS.contingency.OrderType.STOP_LOSS_EXIT, 
	        		OrderParameter.QUANTITY, qty);
            
	        	// The same four leg fields as in the standard builder keep both legs consistent
	        	// with the parent.
	        	exitDescriptor.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, 
	        		OrderParameter.ACCOUNT, account);
	        			exitDescriptor.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, 
	        				OrderParameter.CONTRACT, contract);
	        			exitDescriptor.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, 
	        				OrderParameter.BUY_SELL, exitSide);
	        			exitDescriptor.setField(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, 
	        				OrderParameter.QUANTITY, qty);
                
        } 
        catch (Throwable t) {
            // A separate label distinguishes failures in this builder from those in the standard
            // one.
            ErrorReporter.report(t, getClass(), 
                "CONT - create reversed descriptor");
        }
        
        return exitDescriptor;
    }    
    
}
