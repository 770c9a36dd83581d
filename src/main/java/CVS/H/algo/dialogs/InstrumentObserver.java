package CVS.H.algo.dialogs;

import CVS.ComponentsV2.listener.StartStopListener;

/**
 * Enter in the backtest setup's instrument field hands the typed contract to the panel.
 * Escape changes nothing.
 */
class InstrumentObserver implements StartStopListener
{
	final AlgoSetupPanel2 owner;

	InstrumentObserver(AlgoSetupPanel2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void onStart()
	{
		owner.onPropertyChanged(owner.instrumentSelector.getContractName());
	}

	@Override
	public void onStop()
	{
		// empty
	}
}
