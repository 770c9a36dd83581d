/*
 * Prints a console line each time a contract is registered or unregistered for dom book or quote
 * data. Each public method only supplies its label to one of two shared private printers. Output
 * happens only when the application was in GUI mode at class load.
 */
package CVS.instrument.support;

import CVS.CVSApplication;
import CVS.contract.Contract;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

/**
 * Debugger for the instrument registration logging.
 */
public class InstrumentRegistrationLog
{
	/**
	 * Read once during class initialization, so a later change of mode has no effect on logging.
	 */
	private static final boolean LOGGING_ENABLED = CVSApplication.isGuiMode();

	public static void logUnregisterDomBook( Contract ctr )
	{
		logUnregister( ctr, "Dom Book" );
	}
	
	public static void logRegisterDomBook( Contract ctr )
	{
		logRegister( ctr, "Dom Book" );
	}
	
	public static void logUnregisterQuoteData( Contract ctr )
	{
		logUnregister( ctr, "Quote Data" );
	}
	
	public static void logRegisterQuoteData( Contract ctr )
	{
		logRegister( ctr, "Quote Data" );
	}
	
	private static void logUnregister( Contract ctr, String flag )
	{
		if (!LOGGING_ENABLED)
			return;
		
		// The builder comes from a shared pool. Its text is copied by toString before recycle
		// returns it, so the pooled builder is never referenced after that point.
		StringBuilder sb = StringBuilderPool.borrow();
		sb.append( "[.]INSTR: unregister " );
		sb.append( flag );
		sb.append( ": " );
		// StringBuilder.append(Object) uses String.valueOf, so a null contract prints as "null"
		// rather than failing.
		sb.append( ctr );
		ConsoleLogger.println( sb.toString() );
		StringBuilderPool.recycle( sb );
	}

	private static void logRegister( Contract ctr, String flag )
	{
		if (!LOGGING_ENABLED)
			return;
		
		StringBuilder sb = StringBuilderPool.borrow();
		sb.append( "[.]INSTR: register " );
		sb.append( flag );
		sb.append( ": " );
		sb.append( ctr );
		ConsoleLogger.println( sb.toString() );
		StringBuilderPool.recycle( sb );
	}
}
