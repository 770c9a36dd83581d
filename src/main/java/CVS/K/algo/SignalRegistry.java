/*
 * Records the names of signals fired on the end ports of a BlockOutputs. The constructor
 * subscribes this object as a listener on every port returned by getEnd, and notify records each
 * fired name. Callers then query, remove or clear the names. release unsubscribes from the same
 * ports before dropping the list and the outputs.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import port.InputSignalPort;
import port.SignalListener;
import CVS.util.ErrorReporter;

class SignalRegistry extends LifecycleObject implements SignalListener
{
	private BlockOutputs	algo;
	private ObjectList	signalNames;

	public SignalRegistry( BlockOutputs algo )
	{
		this.algo = algo;
		this.signalNames = new ObjectList( 1 );

		this.registerSignals( this );
	}

	@Override
	public void release()
	{
		if ( this.isReleased2() )
		{
			return;
		}

		this.unregisterSignals( this );
		this.signalNames.release();
		this.algo = null;
		super.release();
	}

	private void registerSignals( SignalListener l )
	{
		// Works on a local copy of the field; an exception on one port is reported and leaves the
		// later ports without this listener.
		BlockOutputs algo = this.algo;
		if ( algo == null )
		{
			return;
		}

		try
		{
			for ( InputSignalPort signal : (Iterable<InputSignalPort>)algo.getEnd() )
			{
				signal.addListener( l );
			}
		}
		catch ( Throwable ignore )
		{
			ErrorReporter.report( ignore, this.getClass(), "Algo - register listeners for signals" );
		}
	}

	private void unregisterSignals( SignalListener l )
	{
		BlockOutputs algo = this.algo;
		if ( algo == null )
		{
			return;
		}

		try
		{
			for ( InputSignalPort signal : (Iterable<InputSignalPort>)algo.getEnd() )
			{
				signal.removeListener( l );
			}
		}
		catch ( Throwable ignore )
		{
			ErrorReporter.report( ignore, this.getClass(), "Algo - unregister listeners for signals" );
		}
	}

	@Override
	public void notify( String signalName )
	{
		// No duplicate check is made here, unlike NameSet.addName.
		this.signalNames.add( signalName );
	}

	public boolean hasSignal( String signalName )
	{
		return this.signalNames.indexOfEqual( signalName ) >= 0;
	}

	public void removeSignal( String signalName )
	{
		this.signalNames.remove( signalName );
	}

	public void clearSignals()
	{
		this.signalNames.clear();
	}
}
