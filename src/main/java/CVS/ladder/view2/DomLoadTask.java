package CVS.ladder.view2;

import java.awt.Component;
import java.util.HashMap;
import java.util.Objects;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

/**
 * Background loader that shows the ladder, order history and context for one contract.
 */
class DomLoadTask extends WaitingThread
{
	private Contract pendingContract;

	final PriceLadderPane ladder;

	/**
	 * Constructor.
	 */
	public DomLoadTask(PriceLadderPane ladder, Component owner, Contract contract) {
		super(owner);

		Objects.requireNonNull(ladder);
		this.ladder = ladder;

		// setup the thread to show up the loading icon and progress text
		if (contract != null)
		{
			// The loading indicator and message are set up only for a non-null contract.
			this.ladder.showLoading();

			HashMap variables = new HashMap(1);
			variables.put("contract", contract.toString());
			setMessage(Messages.getMessage("OrderEntry", "id_loading_price_ladder_data", variables));

			this.pendingContract = contract;
		}
	}

	@Override
	public void doWork()
	{
		if (this.pendingContract == null)
		{
			return;
		}

		try 
		{
			// load the ladder because there is a contract to work with
			this.ladder.showDomFor(this.pendingContract);

			// show trading history whether it is available
			this.ladder.showOrders(this.ladder.contractField.getContracts());

			// apply into the context any known values
			this.ladder.context.setContractHistory(this.ladder.contractField.getContracts());

			// reset loading status
			this.pendingContract = null;
		} catch (Throwable t) {
			// pendingContract is cleared only after all three steps succeed, so this report still
			// names the contract.
			ErrorReporter.report(t, getClass(), "loading dom data for contract: " + this.pendingContract);
		}
	}

	@Override
	public void start()
	{
		// do not start for null contracts
		if (this.pendingContract != null)
		{
			// A null contract never starts the thread; it is released instead.
			super.start();
		}
		else 
		{
			super.release();
		}
	}
}
