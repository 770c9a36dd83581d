/*
 * Forces two order entry settings for the simulation and restores them on release. The constructor
 * saves the current profit/loss marking method and the exclude-settlements flag. It then sets them
 * to last trade and false where they differ. Release writes a saved value back only where it
 * differed. The price change controller creates one in initController and releases it in dispose,
 * so the forced values last as long as the controller.
 */
package CVS.options.pricing;

import CVS.LifecycleObject;
import CVS.order.text.OeDefaults;
import CVS.order.ValuationMethod;
import CVS.orderentry.OrderEntrySettings;
import CVS.util.ErrorReporter;

/**
 * Stores and restores the order entry settings values for the computation mode that WI uses.
 */
class SimulationSettings extends LifecycleObject
{
	/** The original values of the changed settings. */
	
	private ValuationMethod markTo;
	private Boolean excludeSettlements;
	
	/** Constructor. */
	
	public SimulationSettings()
	{
		try
		{
			OrderEntrySettings settings = OrderEntrySettings.getInstance();
			
			String value = (String) settings.getValue( "Mark Profit/Loss to");
			
			// The decoded method is kept so that release can encode it and write it back as it
			// was.
			markTo = OeDefaults.BuySellCodec.decode( value);
			
			if( markTo != ValuationMethod.LAST_TRADE)
				settings.setValue( "Mark Profit/Loss to", OeDefaults.BuySellCodec.encode( ValuationMethod.LAST_TRADE));
				
			excludeSettlements = (Boolean) settings.getValue( "Exclude Settlements");
			
			if( !excludeSettlements.equals( Boolean.FALSE))
				settings.setValue( "Exclude Settlements", Boolean.FALSE);
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - set the properties when simulation is ON");
		}
	}
	
	/* overrides LifecycleObject.release.
	 */
	
	@Override
	public void release()
	{
		// Returns early on a second release, so the saved values are not written back twice.
		if( isReleased2())
			return;
			
		try
		{
			OrderEntrySettings settings = OrderEntrySettings.getInstance();
			
			if( !excludeSettlements.equals( Boolean.FALSE))
				settings.setValue( "Exclude Settlements", excludeSettlements);
				
			if( markTo != ValuationMethod.LAST_TRADE)
				settings.setValue( "Mark Profit/Loss to", OeDefaults.BuySellCodec.encode( markTo));
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - set the properties when simulation is OFF");
		}
		
		super.release();
	}
}
