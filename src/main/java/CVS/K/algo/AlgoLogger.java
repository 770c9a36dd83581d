/*
 * Writes algo log entries to the ALGO.log file through a lazily created singleton and forwards
 * each written message to registered IdSequence listeners. The static log and logError methods are
 * the entry points. They lock on the class, create the instance on first use and pass the message
 * to the inherited entry writer, which ends in write and writeRaw.
 */
package CVS.K.algo;

import CVS.collections.ObjectList;
import CVS.util.AbstractFileLogger;
import CVS.util.ErrorReporter;

public class AlgoLogger extends AbstractFileLogger
{
	public static String		requestPrefix	= "request: ";
	public static String		responsePrefix	= "response: ";
	public static String		eventPrefix	= "event: ";
	public static String		errorPrefix	= "error: ";

	private static volatile AlgoLogger	instance;
	private static Boolean	enabled;

	private ObjectList			listeners;		// items: IdSequence

	/**
	 * Double-checked creation; the volatile field lets threads that skip the lock see a fully
	 * built instance.
	 */
	private static AlgoLogger getInstance()
	{
		if ( instance == null )
		{
			synchronized ( AlgoLogger.class )
			{
				if ( instance == null )
				{
					instance = new AlgoLogger();
				}
			}
		}
		return instance;
	}

	private synchronized static void destroyInstance()
	{
		if ( instance != null )
		{
			instance.release();
			instance = null;
		}
	}

	private static boolean isEnabled()
	{
		// This class only ever sets the flag to true, so logging stays on unless the flag is
		// changed elsewhere.
		if ( enabled == null )
		{
			enabled = true;
		}
		return enabled;
	}

	public synchronized static void log( Object msg )
	{
		if ( isEnabled() == false )
		{
			return;
		}
		getInstance().endEntry( msg );
	}

	public static synchronized void logError( Throwable error )
	{
		if ( isEnabled() == false )
		{
			return;
		}
		getInstance().logException( error );
	}

	private AlgoLogger()
	{
		super( "Algo Logger", "ALGO.log", false );
		this.listeners = new ObjectList( 1 );
	}

	@Override
	protected void release()
	{
		if ( this.isReleased2() )
		{
			return;
		}
		super.release();
		this.listeners.release();
	}

	@Override
	protected void writeRaw( String message )
	{
		try
		{
			super.writeRaw( message );
			// An exception thrown by one listener skips the remaining listeners for this message.
			for ( int i = 0; i < this.listeners.size(); i++ )
			{
				IdSequence algo = (IdSequence)this.listeners.get( i );
				algo.consume( message );
			}
		}
		catch ( Throwable ignore )
		{
			ErrorReporter.report( ignore, this.getClass(), "Algo Log - write to stream for algo log: " + message );
		}
	}

	@Override
	protected boolean isActive()
	{
		// Reports inactive while any listener is registered; otherwise it falls back to the
		// inherited active flag.
		return this.listeners.size() != 0 ? false : this.active;
	}

	public static void addListener( IdSequence algo )
	{
		AlgoLogger logger = getInstance();
		logger.listeners.add( algo );
	}

	public static void removeListener( IdSequence algo )
	{
		AlgoLogger logger = getInstance();
		logger.listeners.removeIdentity( algo );
	}

	@Override
	protected void write( String message )
	{
		this.lastWriteTime = System.currentTimeMillis();
		// the flush marker is recognized by identity
		if ( message == "flush" )
		{
			this.flushStream();
		}
		else
		{
			this.writeRaw( message );
		}
	}

	@Override
	protected void onStart()
	{
		destroyInstance();
	}
}
