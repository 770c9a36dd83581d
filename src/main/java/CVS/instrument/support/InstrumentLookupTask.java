/*
 * Normalizes a contract through the contract factory in the background work step, then hands the
 * result to a contract pane in the completion step. The prepare step does nothing.
 */
package CVS.instrument.support;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.instrument.view.ContractPane;
import CVS.util.LargeOperation;

public class InstrumentLookupTask extends LargeOperation
{
	private Contract instrument;
	private Contract resolvedInstrument;
	private ContractPane listener;
	
	
	public InstrumentLookupTask( ContractPane listener, Contract instrument )
	{
		this.listener = listener;
		this.instrument = instrument;
	}
	
	@Override
	public void doWork()
	{
		resolvedInstrument = ContractFactory.getInstance().normalize( instrument );
	}

	@Override
	public void complete()
	{
		// resolvedInstrument is only set in doWork, so if doWork has not run first the pane
		// receives null.
		listener.displayContract( resolvedInstrument );
	}

	@Override
	public void prepare()
	{
	}
}
