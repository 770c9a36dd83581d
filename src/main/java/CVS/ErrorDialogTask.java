package CVS;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;
import CVS.workspace.WorkspacesFrame;

import java.util.Objects;

/**
 * Show error dialog and exit application.
 * Show dialog using the WorkspaceFrame; if the frame is not available,
 * show a standalone MessageWindow and exit the application.
 * 
 *
 */
class ErrorDialogTask extends RunnableTask{
		final String message;
		final CVSApplication application;

		/**
		 * Construct an instance of the task. 
		 * 
		 * @param message The text of the error message
		 */
		ErrorDialogTask(CVSApplication cvsa, String message){
			super();
			this.message = message;
			Objects.requireNonNull(cvsa);
			this.application = cvsa;
		}

		@Override
		public void execute(){

			//get handle to frame if available
			final WorkspacesFrame frame = application.workspacesFrame != null ?
					application.workspacesFrame : null;

			//is there an wf
			if (frame != null ) {
				// With a workspace frame, the error is shown there and the application keeps
				// running.
				frame.showError( message );
				
				return;
			}
			
			//there is no workspace frame available, display a dialog
			final MessageWindow dialog = new MessageWindow(message, MessageWindow.errorLevel);
			dialog.setTitle(Messages.getMessage("General", "Error"));
			// Without one, a standalone error window is shown, and the process exits with status 0
			// after buildContent returns.
			dialog.buildContent(application.getActiveFrame(), true);
			dialog.destroy();

			//probably broken applicaton, shutdown
			CVSApplication.exitProcess(0);			
		}
	}
