package CVS.auth3;

import CVS.util.RunnableTask;

import java.util.Objects;

/// Ermittelt den Remote-Modus und markiert das Ziel als bereit.
///
class MarkReadyTask extends RunnableTask
{
	/// Ermittelt den Remote-Modus und markiert das Ziel als bereit.
	///
	MarkReadyTask (RemoteAuthController target)
	{
		// Fails at construction rather than later when the task runs.
		Objects.requireNonNull(target);

		this.target = target;
	}
	
	/// Fragt den Modus ab und setzt das Bereit-Flag.
	///
	@Override
	protected void execute ()
	{
		this.target.fetchRemoteMode ();
		// Set only after fetchRemoteMode has returned; if that throws, ready is never set.
		this.target.ready = true;
	}
	
	// ------------------------------------------------------------
	// -----------------------   Locals   -------------------------
	// ------------------------------------------------------------
	
	/// Der Controller, dessen Modus abgefragt wird.
	///
	private final RemoteAuthController target;
}
