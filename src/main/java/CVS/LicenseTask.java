package CVS;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Asks the user to agree to the licence, and keeps the answer in the agreement. Closing the dialog
 * counts as not agreeing.
 */
class LicenseTask extends RunnableTask
{
	final CVSApplication application;

	final LicenseAgreement license;

	LicenseTask( CVSApplication cvsa, LicenseAgreement license )
	{
		super();
		Objects.requireNonNull(cvsa);
		this.application = cvsa;
		this.license = Objects.requireNonNull(license);
	}

	@Override
	public void execute()
	{
		ConfirmationDialog dialog = new ConfirmationDialog(
				Messages.getMessage( "General", "id_require_licence_agreement" ),
				Messages.getMessage( "General", "I AGREE" ),
				Messages.getMessage( "General", "I DON'T AGREE" ) );
		dialog.setTitle( Messages.getMessage( "General", "id_licence_agreement_title" ) );
		dialog.buildContent( application.getActiveFrame(), true );
		license.accepted = dialog.wasConfirmed();
		dialog.destroy();
	}
}
