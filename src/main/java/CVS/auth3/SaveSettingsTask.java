package CVS.auth3;

import CVS.util.RunnableTask;

import java.util.Objects;

/// Führt die Speicheroperation für die User Settings durch.
///
class SaveSettingsTask extends RunnableTask
{
	/// Führt die Speicheroperation für die User Settings durch.
	///
	SaveSettingsTask (UserSettings settings)
	{
		Objects.requireNonNull(settings);

		this.settings = settings;
	}
	
	/// Speichert die Einstellungen.
	///
	@Override
	protected void execute ()
	{
		// If this itself runs on the event thread, save posts yet another task instead of writing.
		this.settings.save ();
	}
	
	// ------------------------------------------------------------
	// -----------------------   Locals   -------------------------
	// ------------------------------------------------------------
	
	/// Zu speichernde Einstellungen
	///
	private final UserSettings settings;
}
