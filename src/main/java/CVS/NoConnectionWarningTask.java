/*
 * Task that shows the localized warning for a missing order entry connection, with no parent
 * component, and destroys the window after buildContent returns; the application argument is only
 * null-checked.
 */
package CVS;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

/**
 * No connection warning.
 *
 */

class NoConnectionWarningTask extends RunnableTask
{

	NoConnectionWarningTask( CVSApplication cvsa )
	{
		super();

		Objects.requireNonNull(cvsa);
	}

	@Override
	public void execute()
	{
		MessageWindow warningDialog =
				new MessageWindow( Messages.getMessage( "OrderEntry", "id_no_oe_connection_warning" ),
						MessageWindow.warningLevel );
		warningDialog.setTitle( Messages.getMessage( "OrderEntry", "Warning" ) );
		warningDialog.buildContent( (Component) null, true );
		warningDialog.destroy();
	}

}
