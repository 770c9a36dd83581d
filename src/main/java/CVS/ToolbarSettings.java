package CVS;

import CVS.quotes.ServerAPI;
import CVS.ComponentsV2.actions.ActionStateStore;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps in cache the states of all the toolbars
 * and loads / saves them as needed.
 */
public class ToolbarSettings 
    implements ActionStateStore
{
    /** Singleton. Private constructor. */
    private ToolbarSettings() {}

    /** The only instance. */
    private static volatile ToolbarSettings instance = null;

    /**
     * Returns the instance. Logs a warning and creates it if necessary.
     * 
     * @return the instance
     */
    public static ToolbarSettings getInstance()
    {
        // An instance created here, before initialize, has no cache. saveState then does nothing,
        // and loadState reads from disk each time.
        if (instance == null)
        {
            synchronized (ToolbarSettings.class)
            {
                if (instance == null)
                {
                    EventReporter.report("Toolsbar settings manager is not create!... force creation", ToolbarSettings.class);
                    ToolbarSettings.createInstance();
                }
            }
        }
        
        return instance;
    }

    /**
     * Forces an instance creation.
     */
    public static void createInstance()
    {
        // Replacing an instance clears the old one's cache first. The new instance has no cache
        // until initialize calls reset.
        if (instance != null)
            ToolbarSettings.release();

        instance = new ToolbarSettings();
    }

    /**
     * Called on application startup, it creates the instance if necessary and calls the settings loader.
     */
    public static void initialize()
    {
        if (instance == null)
            ToolbarSettings.createInstance();
        // Always reloads, even when the instance already existed.
        instance.reset();
    }
    
    /**
     * Releases the current instance.
     */
    public static void release()
    {
        if (instance != null)
        {
            instance.clearCache();
            instance = null;
        }
    }
    
    /**
     * Call on global save. Calls the save method in order to send the settings to the server.
     */
    public static void saveAll()
    {
        if (instance != null)
            instance.saveFiles();
    }

    /** Cache with all the toolbars states. Accessed by toolbar ID (name) */
    private HashMap cache;
    /**
     * Set by saveState. saveAll uploads only while it is set.
     */
    private boolean dirty;

    /**
     * Initialization method: clears the current cache and loads a new set of toolbar states.
     */
    private void reset()
    {
        try
        {
            if (this.cache != null)
            {
                this.cache.clear();
                this.cache = null;
            }
            this.dirty = false;
            this.loadFiles();
            // After reset the cache is never null, even when the server had no cached copy.
            if (this.cache == null)
                this.cache = new HashMap(0);
        }
        catch (Throwable error)
        {
            ErrorReporter.report(error, this.getClass(), "toolsbar settings manager: run at init");
        }
    }

    /**
     * Clears the toolbar states cache.
     */
    private void clearCache()
    {
        try
        {
            if (this.cache != null)
            {
                this.cache.clear();
                this.cache = null;
            }
        }
        catch (Throwable error)
        {
            ErrorReporter.report(error, this.getClass(), "toolsbar settings manager: run at release");
        }
    }

    /**
     * Checks whether the state for a toolbar is available in the local cache or on the local machine.
     * If a state exists, the function returns true.
     * @return true if a valid state is found for the toolbar with this name
     */
    @Override
    public boolean hasState(String fileName)
    {
        try
        {
            // Checks the cache first, then the file under settings/toolsbar in the working folder.
            if (this.cache != null)
            {
                // Is is cached?
                XmlNode cached = (XmlNode)this.cache.get(fileName);
                if (cached != null) return true;
            }

            // Is it on the client machine?
            String fullPath = CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR +
                              "toolsbar" + XmlFile.SEPARATOR + fileName;
            XmlFile file = new XmlFile(fullPath);
            return file.exists();
        }
        catch (Throwable error)
        {
            ErrorReporter.report(error, this.getClass(), "toolsbar settings manager: check file " + fileName);
        }

        return false;
    }

    /**
     * Loads the saved state for a toolbar from the cache.
     * If the settings are not present in the cache, then this method loads them
     * from the local machine.
     * @return the XML node with the persisted toolbar state or <b>null</b> if nothing is saved
     */
    @Override
    public XmlNode loadState(String fileName)
    {
        try
        {
            XmlNode state = this.cache == null ? null : (XmlNode)this.cache.get(fileName);

            if (state == null)
            {
                // Not in the local cache -> load
                // need to load from disk instead...
                String fullPath = CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR +
                                  "toolsbar" + XmlFile.SEPARATOR + fileName;
                XmlFile file = new XmlFile(fullPath);
                state = file.load();

                if (state != null)
                {
                    // A state read from disk is cached and marks the cache dirty, so the next
                    // saveAll uploads it.
                    saveState(fileName, state);
                }
            }
            return state;
        }
        catch (Throwable error)
        {
            ErrorReporter.report(error, this.getClass(), "toolsbar settings manager: load file " + fileName);
        }

        return null;
    }

    /**
     * Adds an item to the cache with the name (user ID) of the toolbar set to it
     * and marks the cache as changed.
     * @param fileName - the name of the toolbar file to store the data in (user id of the toolbar for CVS)
     * @param data - the state description
     */
    @Override
    public void saveState(String fileName, XmlNode data)
    {
        try
        {
            // Without a cache, nothing is stored or marked.
            if (this.cache != null)
            {
                // A null state marks the cache dirty without storing anything.
                if (data != null)
                {
                    this.cache.put(fileName, data);
                }
                this.dirty = true;
            }
        }
        catch (Throwable error)
        {
            ErrorReporter.report(error, this.getClass(), "toolsbar settings manager: save file " + fileName);
        }
    }

    private void saveFiles() {
        try
        {
            if (this.dirty) {
                // Cleared before building the upload; a later saveState sets it again.
                this.dirty = false;
                XmlNode root = new XmlNode("toolsbars");
                // Each entry becomes a file node named by its key and wrapping its state. This is
                // the same shape loadFiles reads back.
                for (Iterator i = this.cache.entrySet().iterator(); i.hasNext(); )
                {
                    Map.Entry item = (Map.Entry) i.next();

                    XmlNode file = new XmlNode("file");
                    file.setAttribute("name", (String) item.getKey());
                    file.addChild((XmlNode) item.getValue());

                    root.addChild(file);
                }
                ServerAPI.getInstance().sendCachedRequest("toolsbars.xml", root);
            }
        }
        catch (Throwable error)
        {
            ErrorReporter.report(error, this.getClass(), "toolsbar settings manager: save files");
        }
    }

    private void loadFiles() {
        try
        {
            // Starts from the server's cached copy. When it is null, reset creates an empty cache.
            XmlNode cacheContents = ServerAPI.getInstance().getCachedSetting("toolsbars.xml");
            if (cacheContents != null) {
                Vector children = cacheContents.getChildren();
                this.cache = new HashMap(children.size());
                for (int t = 0; t < children.size(); t++) {
                    XmlNode node = (XmlNode)children.elementAt(t);
                    String name = node.getAttribute("name");
                    // Nodes without a name are skipped.
                    if (name != null) {
                        // Only the first child of each file node is used. A file node without
                        // children makes firstElement throw, which ends the loop; entries read
                        // before it stay cached.
                        XmlNode state = (XmlNode)node.getChildren().firstElement();
                        if (state != null) {
                            this.cache.put(name, state);
                        }
                    }
                }
            }
        }
        catch (Throwable error)
        {
            ErrorReporter.report(error, this.getClass(), "toolsbar settings manager: load files");
        }
    }
}
