/*
 * Task that shows a localized warning that an order entry connection is required, with no parent
 * component, then destroys the window once buildContent returns; the application argument is only
 * null-checked.
 */
package CVS;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

/**
 * Warns that an order entry connection is required.
 *

 */

class ConnectionRequiredTask extends RunnableTask
{

	ConnectionRequiredTask( CVSApplication cvsa )
	{
		super();

		Objects.requireNonNull(cvsa);
	}


	@Override
	public void execute()
	{
		MessageWindow warningDialog = new MessageWindow(
				Messages.getMessage( "OrderEntry", "id_oe_connection_required_message" ),
				MessageWindow.warningLevel );
		
		warningDialog.setTitle( Messages.getMessage( "OrderEntry", "Warning" ) );
		warningDialog.buildContent( (Component) null, true );
		warningDialog.destroy();		
	}

}
