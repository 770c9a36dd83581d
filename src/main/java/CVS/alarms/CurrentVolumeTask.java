package CVS.alarms;

import CVS.contract.Contract;
import CVS.quotes.BarField;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.RangeUnit;
import CVS.quotes.ServiceLocator;
import CVS.quotes.RefreshMode;
import CVS.util.WorkerThread;

/** Provider of current volume for the volume alarms */
class CurrentVolumeTask extends WorkerThread
{
	/** The symbol to access */
	private Contract symbol;
	/** The alarm requiring update */
	private VolumeAlarm alarm;

	public CurrentVolumeTask()
	{
		super("Current point volume provider ");
	}
	/** Sets the alarm
	 * @param alarm
	 */
	public void setAlarm( VolumeAlarm alarm )
	{
		// setAlarm and setSymbol must both be called before start, because doWork dereferences
		// them.
		this.alarm = alarm;
	}
	
	/** Sets the symbol
	 * @param symbol
	 */
	public void setSymbol(Contract symbol) 
	{
		this.symbol = symbol;
	}
	
	/** Implementation method of the worker thread
	 * 
	 */
	@Override
	protected void doWork( )
	{
	    // Asks for the current minutely bar at the alarm's minute interval over sessions. Its
	    // volume becomes the alarm's range end.
	    DailyBarRecord res = ServiceLocator.getInstance().getCustomerHandler().
	    		requestCrBarWithFlags(symbol, BarType2.MINUTELLY, 
	    				alarm.getMinutesInterval(), RangeUnit.SESSIONS, 1L, 
	    				RefreshMode.DEFAULT, false, true, false, 0);
        if (res != null)
        {
        	long volume = res.getBarLong(BarField.VOLUME);
        	alarm.setRangeEnd(volume);
        }
        else
        {
        	// With no result the range end is reset to 0 rather than keeping an older value.
        	alarm.setRangeEnd(0L);
        }
	}
}
