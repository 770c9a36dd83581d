package CVS.ladder.view2;

import java.util.Objects;

import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

class ContractLoadTask extends RunnableTask
{
	/**
	 * Volatile so that execute() sees cancel() from any thread; cancelling has no effect once
	 * setContract() has begun.
	 */
	private volatile boolean cancelled = false;
	private Contract contract;

	final PriceLadderPane ladder;

	/**
	 * Constructor.
	 */
	public ContractLoadTask(PriceLadderPane ladder, Contract contract) {
		super();

		Objects.requireNonNull(ladder);
		this.ladder = ladder;

		this.contract = contract;
	}

	@Override
	public void execute() 
	{
		if (cancelled)
		{
			return;
		}

		try {
			this.ladder.setContract(contract);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "PL - LoadContractTask - load contract");
		}
	}

	void cancel()
	{
		this.cancelled = true;
	}

}
