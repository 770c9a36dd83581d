/*
 * Sends server events to the "events" category of the default log, and plain messages to the
 * console.
 */
package CVS.k.server;

import CVS.util.ConsoleLogger;
import CVS.util.LogManager2;

public class EventLog
{
	public static void logEvent(String message)
	{		
		LogManager2.getInstance().getDefaultLog().log("events", message);
	}
	
	public static void logMessage(String message)
	{
		ConsoleLogger.println(message);
	}
}
