/*
 * Base for trailing-stop scenarios. It files each scenario under the "Trailing Stop" group and
 * builds TRAILING_STOP TriggerOrder descriptors that subclasses pass to createContingency.
 */
package CVS.scenarios.contingency;

import CVS.util.ErrorReporter;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.order.Side;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;
import CVS.contract.Contract;
import app.trading.contingency.SimpleContingencyTest;

public class TrailingStopScenarioBase extends SimpleContingencyTest{

	public TrailingStopScenarioBase( String aScenario){
		
		super("Trailing Stop", aScenario);
	}

	/**
	 * create Stop order descriptor
	 */
	protected TriggerOrder createStopDescriptor(
			AccountDescription aAccount, 
			Side aSide, 
			int aQuantity, 
			 Contract aContract, 
			 double aPrice, 
			 double aBest) {
		
		// Builds the stop descriptor from the caller's price. Trailing trigger, stop offset and
		// breakeven are fixed at 2, and aBest is stored as the chase activation price.
		TriggerOrder aOrderDescriptor = new TriggerOrder(OrderType.TRAILING_STOP);
		try{

			aOrderDescriptor.setAccount( aAccount.getDescriptor() );
			aOrderDescriptor.setBuySell( aSide);
			aOrderDescriptor.setQuantity( aQuantity);
			aOrderDescriptor.setContract( aContract);

			aOrderDescriptor.setPrice( aPrice);
			
			aOrderDescriptor.setField( OrderParameter.TRAILING_TRIGGER, Integer.valueOf(2));

			aOrderDescriptor.setField( OrderParameter.STOP_OFFSET, Integer.valueOf(2));
			
			aOrderDescriptor.setField( OrderParameter.BREAKEVEN_VALUE, Integer.valueOf(2));
			
			aOrderDescriptor.setField( OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, Double.valueOf(aBest));
		
		}
		catch(Throwable e){
			// A throw from any setter is reported and swallowed, so the descriptor is still
			// returned with only the fields set before the throw; this method never returns null.
			ErrorReporter.report( e, getClass(), "CONT - create standard descriptor");
		}
		
		return aOrderDescriptor;
	}

	protected TriggerOrder createChaseDescriptor(
			AccountDescription aAccount, 
			Side aSide, 
			int aQuantity, 
			 Contract aContract, 
			 int aStop, 
			 int aTrigger,
			 int aTrailingTrigger,
			 double aBest) {
		
		TriggerOrder aOrderDescriptor = new TriggerOrder(OrderType.TRAILING_STOP);
		try{
			
			// Both prices are offsets from aBest, applied the same way for either side: best
			// 100.0, tick 0.5, stop 4 and trigger 6 give price 100.0 - 2.0 = 98.0 and activation
			// 100.0 + 3.0 = 103.0.
			double aPrice = aBest - aContract.getTickSize()*aStop;
			double aMktActivationPrice = aBest + aContract.getTickSize()*aTrigger;
			
			aOrderDescriptor.setAccount( aAccount.getDescriptor() );
			aOrderDescriptor.setBuySell( aSide);
			aOrderDescriptor.setQuantity( aQuantity);
			aOrderDescriptor.setPrice( aPrice);
			aOrderDescriptor.setContract( aContract);
			
			aOrderDescriptor.setField( OrderParameter.TRAILING_TRIGGER, Integer.valueOf(aTrailingTrigger));

			aOrderDescriptor.setField( OrderParameter.CHASE_ACTIVATION_TRIGGER, Integer.valueOf(aTrigger));

			aOrderDescriptor.setField( OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, Double.valueOf(aMktActivationPrice));
		
		}
		catch(Throwable e){
			ErrorReporter.report( e, getClass(), "CONT - create standard descriptor");
		}
		
		return aOrderDescriptor;
	}
}
