/*
 * Keeps one process-wide store of parameter values, together with a chosen instrument and
 * resolution, created lazily by getInstance. Values go through a ParamValueCache keyed by each
 * parameter's type and name. The instrument and resolution are plain fields with no
 * synchronization of their own.
 */
package CVS.H.algo.dialogs;

import CVS.contract.Contract;

import qst.trading.bridge.Resolution;
import qst.trading.params.Param;
import qst.trading.params.Value;

/**
 * Singleton storing parameter values, the instrument and the resolution
 * chosen for an algorithm.
 * 
 */
class AlgoSettings
{
	// AlgoSettings is to be used as a Java singleton
	private static volatile AlgoSettings instance = null;
	
	private ParamValueCache values;
	private Contract instrument;
	private Resolution resolution;

	public static AlgoSettings getInstance()
	{
		// This is double-checked locking: the volatile field lets the unlocked first check see a
		// fully built instance, and the second check inside the lock stops two threads from each
		// creating one.
		if (instance == null)
		{
			synchronized(AlgoSettings.class)
			{
				if (instance == null)
					instance = new AlgoSettings();
			}
		}
		return instance;
	}

	private AlgoSettings()
	{
		// The cache lives as long as the singleton and is never released here.
		values = new ParamValueCache();
	}
	
	public Value getValue(Param param)
	{
		return values.getValue(param);
	}

	public void setValue(Param param, Value value)
	{
		values.putValue(param, value);
	}

	public Contract getInstrument()
	{
		return instrument;
	}

	public void setInstrument(Contract instrument)
	{
		this.instrument = instrument;
	}

	public Resolution getResolution()
	{
		return resolution;
	}

	public void setResolution(Resolution resolution)
	{
		this.resolution = resolution;
	}
}
