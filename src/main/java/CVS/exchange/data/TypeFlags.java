package CVS.exchange.data;

import CVS.contract.Security;
import CVS.contract.Subscriber;

/**
 * Indicates the different types of events seen on a datasource
 */
public class TypeFlags
	implements Subscriber
{
	//	Flags to indicate event types seen
	
	private boolean typeZeroSeen;
	/**
	 * Flags only ever go from false to true. Each setInstrument call sets at most one of them:
	 * precision 1, 2 or 0, in that test order. Other precisions are ignored.
	 */
	private boolean typeOneSeen;
	private boolean typeTwoSeen;
	
	/**
	 * Default constructor
	 */
	public TypeFlags()
	{
		//	Initialize the type flags
		
		typeZeroSeen = typeOneSeen = typeTwoSeen = false;
	}
	
	/**
	 * Stays ready until all the event types have been seen.
	 * 
	 * @return boolean	true if any event type has not been seen yet, else false
	 */
	@Override
	public boolean isReady()
	{
		// True until precisions 0, 1 and 2 have all been seen. From then on it is always false,
		// because nothing resets the flags.
		return ( typeOneSeen == false || typeTwoSeen == false || typeZeroSeen == false) ? true : false;
	}
	
	/**
	 * Sets the type flags based on the precision field in the details
	 * 
	 * @param instrDetails Security
	 */
	@Override
	public void setInstrument( final Security instrDetails)
	{
		//	Check which event type has been seen
		
		if ( typeOneSeen == false && instrDetails.getPrecision() == 1)
			typeOneSeen = true;
		else if ( typeTwoSeen == false && instrDetails.getPrecision() == 2)
			typeTwoSeen = true;
		else if ( typeZeroSeen == false && instrDetails.getPrecision() == 0)
			typeZeroSeen = true;
	}

	/**
	 * Returns the typeOne flag.
	 * 
	 * @return boolean
	 */
	public boolean isTypeOneSeen()
	{
		return typeOneSeen;
	}

	/**
	 * Returns the typeTwo flag.
	 * 
	 * @return boolean
	 */
	public boolean isTypeTwoSeen()
	{
		return typeTwoSeen;
	}

	/**
	 * Returns the typeZero flag.
	 * 
	 * @return boolean
	 */
	public boolean isTypeZeroSeen()
	{
		return typeZeroSeen;
	}
}
