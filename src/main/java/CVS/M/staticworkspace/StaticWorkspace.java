/*
 * A lazily unused, eagerly built singleton that holds the static workspace configuration.
 * loadConfig() reads the local config file to decide whether the feature is enabled and which
 * version applies. When enabled, it also reads the title, the server file for each view type, and
 * a user list that grants save rights. Reads always go to the server. Saves go through a
 * SaveSettingsTask and happen only for authorized users. Until loadConfig() runs, the workspace is
 * disabled, unauthorized and has no version.
 */
package CVS.M.staticworkspace;

import CVS.CVSApplication;
import CVS.ServerPaths;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import CVS.xml.XmlFile;

import java.util.HashMap;
import java.util.Vector;

public final class StaticWorkspace
{
	/**
	 * Named settings are stored under this root; for example, "layout" maps to STATIC_ROOT +
	 * "/layout.xml".
	 */
	public static final String STATIC_ROOT = ServerPaths.getSettingsRoot()+"/static";
	
	private boolean enabled;
	private boolean authorized;
    private ConfigVersion version;
    private String id;
    private String title;
    /**
     * Maps a view type label, such as "qm" or "wp", to the server settings file for that view.
     */
    private HashMap viewFiles;
    
    private static final StaticWorkspace instance = new StaticWorkspace();
    
    public static StaticWorkspace getInstance()
    {
        return instance;
    }
    
    private StaticWorkspace()
    {
        viewFiles = new HashMap( 1 );
        enabled = false;
        authorized = false;
        id = "static_workspace";
        title = "Static Workspace";
    }
    
    // Marks the workspace as editable if the current user is listed in the given file
    private void checkUserList( final String filename )
    {
        final ServerAPI api = ServerAPI.getInstance();
        final String userName = api.getUserName();
        final XmlNode root = api.loadSettings( filename, true );
        if( root == null )
        {
            return;
        }
        // Each child element stands for one user, matched by its "name" attribute against the
        // logged-in user name.
        final Vector<XmlNode> users = (Vector<XmlNode>)root.getChildren();
        try
        {
            for( final XmlNode user : users )
            {
                final String name = user.getAttribute( "name" );
                if( name != null && name.equals( userName ) )
                {
                    // Authorization is only ever switched on. A missing file or an unlisted user
                    // leaves the current value as it is.
                    this.authorized = true;
                    break;
                }
            }
        }
        catch( Exception ex )
        {
            ErrorReporter.report( ex, this.getClass() );
        }
    }
    
    private void registerViewFile( final String type, final String name )
    {
        try
        {
            this.viewFiles.put( type, name );
        }
        catch( Exception ex )
        {
            ErrorReporter.report( ex, this.getClass() );
        }
    }
    
    public void loadConfig()
    {
        // The local config file must have a root element named "config" before any of its
        // attributes are read.
        XmlNode root = new XmlFile( CVSApplication.getConfigPath()+"config_static_workspace.xml" ).load();
        if( root != null )
        {
            final String rootName = root.getCode();
            if( rootName.equals( "config" ) )
            {
                final String enabledValue = root.getAttribute( "enabled" );
                if( enabledValue != null )
                {
                    try
                    {
                        // Any value other than "true", compared case-insensitively, gives false.
                        this.enabled = Boolean.parseBoolean( enabledValue );
                    }
                    catch( Exception ex )
                    {
                        ErrorReporter.report( ex, this.getClass(), "could not parse "+enabledValue );
                    }
                }
                final String versionValue = root.getAttribute( "version" );
                if( versionValue != null )
                {
                    // An unrecognized label sets the version to null.
                    this.version = ConfigVersion.parse( versionValue );
                }
            }
        }
        if( this.enabled )
        {
            final String titleValue = root.getAttribute( "title" );
            if( titleValue != null )
            {
                this.title = titleValue;
            }
            final Vector<XmlNode> children = (Vector<XmlNode>)root.getChildren();
            for( final XmlNode child : children )
            {
                final String type = child.getAttribute( "type" );
                final String name = child.getAttribute( "name" );
                if( type != null && name != null )
                {
                    // A child with type "pw" names a user-list file. Any other type registers a
                    // view file, and a later child with the same type replaces an earlier one.
                    if( type.equals( "pw" ) )
                    {
                        this.checkUserList( name );
                    }
                    else
                    {
                        this.registerViewFile( type, name );
                    }
                }
            }
        }
    }
    
    public void saveViewSettings(ViewType type, final XmlNode settings )
    {
		// Looks up the file by the enum's label. For example, QUOTE_MONITOR looks up "qm", and
		// nothing is saved if no "qm" child was configured.
		String filename = (String)this.viewFiles.get( type.toString() );
		if( filename == null )
			return;

		// The save runs on its own thread, so this method returns before the server write
		// finishes.
		if( this.authorized )
        	new SaveSettingsTask(this, filename, settings).start();
    }
    
    public void saveNamedSettings( final String name, final XmlNode settings )
    {
        if( this.authorized )
        {
        	// The file name is built the same way as in getNamedSettings(), so a save and a load
        	// of the same name refer to the same path.
        	String filename = STATIC_ROOT+"/"+name+".xml";
            new SaveSettingsTask(this, filename, settings).start();
        }
    }
    
    public boolean isEnabled()
    {
        return this.enabled;
    }
    
    public boolean isAuthorized()
    {
        return this.authorized;
    }
    
    public ConfigVersion getVersion()
    {
        return this.version;
    }
    
    public XmlNode getViewSettings(ViewType type)
    {
        String s = (String)this.viewFiles.get( type.toString() );
        // Returns null when no file is registered for the type. Otherwise the server's load result
        // is returned.
        if( s == null )
            return null;
        return ServerAPI.getInstance().loadSettings( s, true );
    }
    
    public XmlNode getNamedSettings( final String name )
    {
        String filename = STATIC_ROOT+"/"+name+".xml";
        return ServerAPI.getInstance().loadSettings( filename, true );
    }
    
    public String getId()
    {
        return this.id;
    }
    
    public String getTitle()
    {
        return this.title;
    }
}
