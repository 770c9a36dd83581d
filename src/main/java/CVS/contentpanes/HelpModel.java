/*
 * Builds the help topic list for one product and serves it through the catalog interface as two
 * parallel lists of titles and URL strings. startInit starts a separate HelpInitThread given this
 * model, and loadConfig reads the help configuration from a cached copy in the temp folder, then
 * the remote service, then a local settings file, stopping at the first one found. Whether the
 * configuration names a host and parent decides if topics become remote URLs or file URIs under
 * the working folder's help directory. isAvailable stays false until loadConfig reaches its end,
 * while the lists fill in during loading.
 */
package CVS.contentpanes;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.ComponentsV2.dialogs.ImageCatalog;
import CVS.quotes.ServiceLocator;
import CVS.quotes.TempDirManager;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Vector;

public class HelpModel implements ImageCatalog
{
	/**
	 * Topic labels, filled in step with urls by the load methods; only the Undefined placeholder
	 * is added without a matching URL.
	 */
	private Vector titles;
	private Vector urls;
    /**
     * Position of the default topic within the product's topics; stays 0 when no topic name equals
     * the defaulttopic attribute.
     */
    private int defaultTopicIndex = 0;

    String appName;

	private String modelName;

    private String protocol;
    private String host;
    private String parentPath;
    private int port;

    /**
     * Volatile because it is written at the end of loading and read through isAvailable, possibly
     * from another thread.
     */
    private volatile boolean loaded = false;

	public HelpModel (String appName)
	{
        this.appName = appName;

		titles = new Vector();
		urls = new Vector();
	}


    /**
     * Start the initialization and return
     */
    public void startInit() {

        // start load
        HelpInitThread aThread = new HelpInitThread(this, "Init Help Model");

        aThread.start();
    }

    /**
     * Load the config.xml
     */
    void loadConfig(final String thisProduct) {

        // cached XML
        XmlFile aCachedFile = new XmlFile(TempDirManager.ensureInstance().getTempDir() + "config_help.xml");
        // A cached copy takes priority, so the remote service is contacted only when no cache file
        // loads.
        XmlNode nodeTemp = aCachedFile.load();
        if (nodeTemp == null) {

            // remote xml
            nodeTemp = ServiceLocator.getInstance().loadConfig("HELP/" + ServiceLocator.getInstance().getFirmId() + "/config.xml", true);

            if (nodeTemp != null) {
                aCachedFile.save(nodeTemp);
            } else {
                // Caches an empty marker when the remote load fails, so later calls skip the
                // remote request and go straight to the local file.
                aCachedFile.save(new XmlNode("empty"));
            }

        } else {

            // The marker node means an earlier remote load failed; treat it as no configuration.
            if (nodeTemp.getCode().equals("empty")) {

                nodeTemp = null;
            }
        }


        // local xml
        if (nodeTemp == null) {

            // from file
            nodeTemp = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "help.cvs").load();
        }

        if (nodeTemp == null) {

            // With no configuration at all the model still reports loaded, with zero topics and no
            // Undefined placeholder.
            loaded = true;

            return;
        }


        // see if it's local or remote
        protocol = nodeTemp.getAttribute("protocol");
        host = nodeTemp.getAttribute("host");
        parentPath = nodeTemp.getAttribute("parent");

        String portString = nodeTemp.getAttribute("port");
        // Port defaults to 80; an unparseable value is reported and the default kept, so "80a"
        // leaves 80.
        port = 80;
        if (portString != null) {

            try {
                port = Integer.parseInt(portString);
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass());
            }
        }

        // default protocol
        if (protocol == null) {

            protocol = "http";
        }


        // Missing host or parent means topics are files in the local help folder; both present
        // means they are served remotely.
        if (host == null || parentPath == null) {

            // local
            loadLocalTopics(nodeTemp, thisProduct);

        } else {

            // remote
            parentPath += "/";
            // parentPath now ends with a slash, so each topic file is appended beneath it.
            loadRemoteTopics(nodeTemp, thisProduct);
        }

        // in case
        if (titles.size() == 0) {

            // Placeholder keeps count at least 1; urls gets no matching entry, so iconUrlAt(0)
            // then returns null.
            titles.add("Undefined");
        }

        loaded = true;
    }

	@Override
	public String name() 
	{
		// modelName is appended as is, so if no product node matched in the remote branch the text
		// ends in null.
		return ProductConfig.getDisplayNameTrademarked() + " Help - " + modelName;
	}

	@Override
	public int count() 
	{
		return titles.size();
	}
	
	@Override
	public String labelAt(int index) 
	{
		return (String)titles.elementAt(index);
	}
	
	@Override
	public URL iconUrlAt(int index)
	{
		try
		{
			// Any failure, including an index past the end of urls or a malformed string, yields
			// null rather than an exception.
			return new URL((String)urls.elementAt(index));
		}
		catch(Throwable t)
		{
			return null;
		}
	}

	@Override
	public int size() {
        // Reports the default topic's index as computed during loading, not the number of topics.
        return defaultTopicIndex;
	}


    public static String toDisplayName (String name) {

        // name must be non-null; only the factory's commodity module name is renamed, every other
        // name is returned unchanged.
        if (name.equals(CVSModulesFactory.commodityFoneName)) {

            // convert
            return "INFOline";
        }

        return name;
    }

    /**
     * Load our remote topics
     */
    private void loadRemoteTopics(final XmlNode rootNode, final String thisProduct) {

        // find my node
        java.util.Vector nodes = rootNode.getChildren();
        XmlNode nodeTemp;
        XmlNode nodeUrl;

        for (int i = 0; i < nodes.size(); i++) {

            nodeTemp = (XmlNode)nodes.elementAt(i);


            // Only the first child whose id equals the product is used; the break below stops the
            // search there.
            if (nodeTemp.getAttribute("id").equals(thisProduct)) {

                // if default topic
                String defaultTopic = nodeTemp.getAttribute("defaulttopic");

                // get the name
                modelName = nodeTemp.getAttribute("name");

                // if there is a children
                java.util.Vector nodesChildren = nodeTemp.getChildren();
                String name;
                String url;

                for (int ii = 0; ii < nodesChildren.size(); ii++) {

                    nodeUrl = (XmlNode)nodesChildren.elementAt(ii);
                    name = nodeUrl.getAttribute("name");
                    url = nodeUrl.getAttribute("file");

                    // send to sub dir
                    try {
                        // Joins protocol, host, port and parentPath plus the file into one URL;
                        // the URI round trip rejects characters such as spaces, and on any failure
                        // url keeps the bare file attribute.
                        URL temp = new URL(protocol, host, port, parentPath + url);
                        url = new URI(temp.toString()).toString();
                    } catch (Exception e) {
                        ErrorReporter.report(e, getClass());
                    }


                    // save it
                    titles.addElement(name);
                    urls.addElement(url);

                    // check if default topic
                    if (name.equals(defaultTopic)) {
                        // ii is also this topic's position in titles, provided titles was empty
                        // before this loop.
                        defaultTopicIndex = ii;
                    }

                }

                // done
                break;
            }
        }
    }

    /**
     * Load our local topics, only called if no remote set
     */
    private void loadLocalTopics(final XmlNode rootNode, final String thisProduct) {

        // find my node
        java.util.Vector nodes = rootNode.getChildren();
        XmlNode nodeTemp;
        XmlNode nodeUrl;

        for (int i = 0; i < nodes.size(); i++) {

            nodeTemp = (XmlNode)nodes.elementAt(i);


            if (nodeTemp.getAttribute("id").equals(thisProduct)) {

                // if default topic
                String defaultTopic = nodeTemp.getAttribute("defaulttopic");

                // get the name
                modelName = nodeTemp.getAttribute("name");

                // if there is a children
                java.util.Vector nodesChildren = nodeTemp.getChildren();
                String name;
                String url;

                for (int ii = 0; ii < nodesChildren.size(); ii++) {

                    nodeUrl = (XmlNode)nodesChildren.elementAt(ii);
                    name = nodeUrl.getAttribute("name");
                    url = nodeUrl.getAttribute("file");

                    // send to sub dir
                    try {
                        // Resolves the file against the working folder's help directory and turns
                        // it into a file URI string, so both branches store URL text.
                        String abstractPath = CVSApplication.getWorkingFolder() + "help"+FileUtils.SEPARATOR + url;
                        url = new File(abstractPath).toURI().toString();
                    } catch (Exception e) {
                        ErrorReporter.report(e, getClass());
                    }

                    // save it
                    titles.addElement(name);
                    urls.addElement(url);

                    // check if default topic
                    if (name.equals(defaultTopic)) {
                        defaultTopicIndex = ii;
                    }

                }

                // done
                break;
            }
        }

        // Unlike the remote branch, an unmatched product still gets a model name: the product id
        // itself.
        if (modelName == null) {

            // in case
            modelName = thisProduct;
        }
    }

    /*
     *  Are we loaded yet?
     */
    @Override
    public boolean isAvailable() {
        // Turns true at the end of loadConfig, including the path where no configuration was
        // found.
        return loaded;
    }

    /**
     * Name of this model
     */
    @Override
    public String description() {
        return modelName;
    }
}
