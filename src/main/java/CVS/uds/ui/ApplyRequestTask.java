package CVS.uds.ui;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Dispatch a call to apply the attached UDS-request to the builder.
 */
class ApplyRequestTask
	extends RunnableTask
{
	/**
	 * Constructor.
	 */
	ApplyRequestTask(UdsBuilder owner, UdsTrade request)
	{
		// The request is not null-checked; only the owner is.
		this.request = request;
		Objects.requireNonNull(owner);
		_owner = owner;
	}


	@Override
	protected void execute()
	{
		try
		{
			// Listeners are notified only after the panel holds the new strategy. If setStrategy
			// throws, notifyChanged is skipped and the error is reported.
			_owner.panel.setStrategy(request);
			_owner.notifyChanged();
		}
		catch(Throwable exc)
		{
			ErrorReporter.report(
				exc, getClass(), "CVSUDSBuilder(...).new CVSRunnable() {...}.execute() - ");
		}

	}	// End execute().


	/**
	 * The request to apply.
	 */
	private final UdsTrade request;
	/**
	 * The component displaying the request.
	 */
	private final UdsBuilder _owner;

}	// End ApplyRequestTask.
