/*
 * Declares one callback through which implementers receive a changed Contract instrument.
 */
package CVS.H.algo.dialogs;

import CVS.contract.Contract;

public interface InstrumentChangeListener
{
	public void onInstrumentChanged(Contract instrument);
}
