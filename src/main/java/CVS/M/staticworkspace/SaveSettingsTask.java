/*
 * A background task that writes an XML settings tree to the server under a given path and shows a
 * localized saving message while it runs.
 */
package CVS.M.staticworkspace;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;
import CVS.quotes.LoadKey;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class SaveSettingsTask extends WaitingThread
{
	private String path;
	private XmlNode settings;
	
	public SaveSettingsTask( StaticWorkspace parent, String path, XmlNode settings )
	{
		super( Messages.getMessage( "General", "id_saving_static_workspace" )+"..." );
		enableLogo();
		this.path = path;
		this.settings = settings;
	}
	
	@Override
    protected void doWork()
    {
        try
        {
            // The key is built from the path and the flag true; the server call is the only work
            // done.
            ServerAPI.getInstance().writeSetting( new LoadKey( path, true ), settings );
        }
        catch( Throwable t )
        {
            // On failure, the path is reported and nothing is retried.
            ErrorReporter.report( t, getClass(), "Failed to save settings for "+path+" on server" );
        }
    }	
}
