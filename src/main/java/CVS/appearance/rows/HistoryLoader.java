package CVS.appearance.rows;

import CVS.q.epx.ReportType;
import CVS.util.ErrorReporter;

/**
 * Loads the data of a new instrument into the model on its own thread: the data of the previous
 * instrument are released first, then the quotes, strips and log of the new one are registered.
 * A null instrument only releases the data and leaves the model empty.
 */
class HistoryLoader extends Thread
{
	private final EpxContractModel model;
	private final ReportType instrument;

	HistoryLoader(EpxContractModel model, ReportType instrument)
	{
		super("EPX history loader");
		setDaemon(true);
		this.model = model;
		this.instrument = instrument;
	}

	@Override
	public void run()
	{
		try
		{
			model.unregisterData();
			model.instrument = instrument;
			if (instrument == null)
			{
				model.setState(LoadState.EMPTY);
				return;
			}
			model.setState(LoadState.LOADING);
			model.registerData();
			model.setState(LoadState.HISTORY_LOADED);
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "EPX - load instrument: " + instrument);
		}
	}
}
