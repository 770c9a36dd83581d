package CVS.contract;

/**
 Object that has an instrument.
 */
public interface InstrumentHolder
{
	/**
	 Get the relevant position instrument: {@link Security}
	 for this instance
	 */
	Security getInstrument();
	
	
	/**
	 * OtcSpread passes pricing and settings to its superclass together with the instrument.
	 */
	FutureMonthCode getPricing();

	YearCode getSettings();
}
