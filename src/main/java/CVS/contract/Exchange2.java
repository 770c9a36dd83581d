package CVS.contract;

import java.util.TimeZone;

	/// An exchange with its names and its time zone.
public class Exchange2 extends Exchange
{
    public Exchange2 (String name, String longName, TimeZone time)
    	{
    	// Every Exchange2 passes false as the last Exchange constructor argument.
    	super(name, longName, time, false);
    	}
}
