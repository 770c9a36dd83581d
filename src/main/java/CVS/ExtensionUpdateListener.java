/*
 * Callback for the end of extension initialization that decides between showing the login frame
 * and restarting or closing the application. When nothing was downloaded, or initialization
 * failed, the login frame is shown. When a download happened, the build type picks the path: a
 * restart with the original command-line arguments, or a dialog on the event thread that then
 * shuts the application down.
 */
package CVS;

import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.Objects;

class ExtensionUpdateListener implements InitCallback
	{
		final String[] args;

		final CVSApplication application;

		ExtensionUpdateListener( CVSApplication cvsa, String[] args )
		{
			super();
			this.args = args;
			Objects.requireNonNull(cvsa);
			this.application = cvsa;
		}


		/**
		 * Initialization complete: show login dialog.
		 */
		@Override
		public void onInitComplete( boolean downloadOccured )
		{
			// A download with any other build type does nothing here: no restart, no close and no
			// login frame.
			if( downloadOccured )
			{
				if(AppVersion.getBuildType() == BuildType.BUILD_TYPE_WEBSTART
					|| AppVersion.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE
					|| AppVersion.getBuildType() == BuildType.BUILD_TYPE_UNKNOWN)
				{
					ConsoleLogger.println( "RESTARTING THE APPLICATION BY THE EXTENSIONS MANAGER" );
					ConsoleLogger.println( "The restart it will be logged to the extensions manager" );
					
					// restart the application because a library was updated
					new ApplicationRestarter(this.args).restart();
					
				}
				else
				// build type: Excelsior
				if(AppVersion.getBuildType() == BuildType.BUILD_TYPE_EXCELSIOR)
				{
					ConsoleLogger.println( "CLOSING THE APPLICATION BY THE EXTENSIONS MANAGER" );
					ConsoleLogger.println( "Closing the application because a library was updated." );
					
					// show the update dialog, then close the application
					try{					
						// The dialog and the shutdown that follows it run later on the event
						// thread, so this method returns at once.
						SwingUtils.invokeLater( new UpdateCloseDialogTask(ExtensionUpdateListener.this) );										
					} catch(Exception e)
					{
						ErrorReporter.report(e, this.getClass(), "Exception at showing the update dialog to close the application.");
					}			
					
					
				}						
				
			} else
			{
				application.showLoginFrame();
			}
		}



		/**
		 * Initialization failed: go ahead and initialize the login frame anyway.
		 */
		@Override
		public void onInitFail( Throwable x )
		{
			ErrorReporter.report( x,  getClass(), "[EM] initialization FAILED, CVSApplication continuing anyway: show the LoginFrame", true );
			application.showLoginFrame();
		}
	}
