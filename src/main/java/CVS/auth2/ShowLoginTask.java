package CVS.auth2;

import CVS.util.RunnableTask;

import java.util.Objects;

/// Führt die Anzeige der Dialog im Event Thread durch.
///
class ShowLoginTask extends RunnableTask
{
	/// Führt die Anzeige der Dialog im Event Thread durch.
	///
	ShowLoginTask (LoginSession session)
	{
		// Fails at construction rather than later on the event thread.
		Objects.requireNonNull(session);

		this.session = session;
	}
	
	/// Zeigt den Anmeldedialog an.
	///
	@Override
	public void execute ()
	{
		// Run by LoginSession.getToken through invokeAndWait, so it is on the event thread that
		// showLoginDialog requires.
		this.session.showLoginDialog ();
	}
	
	// ------------------------------------------------------------------
	// --------------------------   Locals   ----------------------------
	// ------------------------------------------------------------------
	
	/// Die Anmeldesitzung, deren Dialog angezeigt wird.
	///
	private final LoginSession session;
}
