/*
 * Keeps the browser's reload interval and reload flag in a property tree, and moves them to and
 * from XML through the ServiceLocator's cached request and response calls. Loading only fetches a
 * node into loadedSettings; applySettings must then be called to copy its values into the tree and
 * pick up the browser node. The usingDefaults flag, set by the load and save methods, decides
 * whether the browser node is taken in on apply and written out on save, so the default file
 * carries only the two reload properties.
 */
package CVS.browser;

import CVS.quotes.ServiceLocator;
import CVS.test.InstanceMonitor;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.properties.PropertyFactory;
import CVS.xml.XmlNode;

import java.util.Vector;

public class BrowserSettings
{
	private BrowserContentPane owner;

	private PropertyContainer settingsTree;

	private XmlNode loadedSettings;

	private XmlNode browserXml;

	private String settingsFileName;

	private boolean usingDefaults;

	public BrowserSettings(BrowserContentPane setupOwner)
	{
		// Paired with the release report in finalize.
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		settingsFileName = "";
		owner = setupOwner;
		settingsTree = buildSettingsTree();
		usingDefaults = false;
	}

	/**
	 * After release the tree is null, so every getter and setter in this class would fail; call it
	 * only when the object is no longer used.
	 */
	public void release()
	{
		settingsTree = null;
		owner = null;
	}

	@Override
	protected void finalize() throws Throwable
	{
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
		super.finalize();
	}

	private PropertyContainer buildSettingsTree()
	{
		PropertyGroup propRoot = new PropertyGroup();
		PropertyFactory factory = PropertyFactory.getInstance();
		PropertyVisitor visitor = propRoot.getChangeListener();

		// Registers both properties with their defaults, ten minutes and reload on; the reload
		// time is declared with the bounds 1 and 1440.
		visitor.visit(factory.intProperty(Keys.RELOAD_TIME_KEY, Defaults.DEFAULT_RELOAD_MINUTES, 1, 1440));
		visitor.visit(factory.boolProperty(Keys.DO_RELOAD_FLAG_KEY, Defaults.DEFAULT_RELOAD_FLAG));

		return propRoot.getModel();
	}

	public void setReloadTime(int reloadTime)
	{
		settingsTree.getProperty(Keys.RELOAD_TIME_KEY).setValue(reloadTime);
	}

	public void setReloadEnabled(boolean enable)
	{
		settingsTree.getProperty(Keys.DO_RELOAD_FLAG_KEY).setValue(enable);
	}

	public int getReloadTime()
	{
		return ((Integer) settingsTree.getProperty(Keys.RELOAD_TIME_KEY).getValue()).intValue();
	}

	public boolean isReloadEnabled()
	{
		return ((Boolean) settingsTree.getProperty(Keys.DO_RELOAD_FLAG_KEY).getValue()).booleanValue();
	}

	/**
	 * Reads the owner's own settings file, not the default file, and clears usingDefaults so that
	 * a later apply keeps its browser node.
	 */
	public void loadDefaults()
	{
		usingDefaults = false;
		loadFile(owner.getSettings().getFileName());
	}

	public void loadDefaultFile()
	{
		usingDefaults = true;
		loadFile(Keys.DEFAULT_SETTINGS_FILENAME);
	}

	public void loadFile(String filename)
	{
		loadedSettings = ServiceLocator.getInstance().getCachedResponse(filename);
	}

	public void setLoadedSettings(XmlNode node)
	{
		loadedSettings = node;
	}

	public void applySettings()
	{
		if (loadedSettings == null)
			return;
		XmlNode item;
		XmlNode browser;
		Vector nodes = loadedSettings.getChildren();
		for (int count = 0; count < nodes.size(); count++)
		{
			item = (XmlNode) nodes.elementAt(count);
			if (item == null)
				continue;

			// Children are matched in order. A settings_browser node becomes browserXml unless
			// defaults are in use. A url node is rewrapped as a settings_browser node holding
			// url_current. Any other node is matched by its name attribute. For example, name
			// Reload Time with value 30 sets the interval to 30. A non-numeric value makes
			// parseInt throw, and any flag value other than true, ignoring case, reads as false.
			if (item.getCode().equals(Keys.SETTINGS_NODE_CODE))
			{
				if (!usingDefaults)
					browserXml = item;
			}
			else if (item.getCode().equals(Keys.URL_CODE))
			{
				// The url case replaces browserXml even when usingDefaults is set.
				browser = new XmlNode(Keys.SETTINGS_NODE_CODE);
				XmlNode url = new XmlNode(Keys.URL_NODE_CODE);
				url.setCdata(item.getValue());
				browser.addChild(url);
				browserXml = browser;
			}
			else if (item.getAttribute(Keys.NAME_ATTRIBUTE).equals(Keys.RELOAD_TIME_KEY))
				settingsTree.getProperty(Keys.RELOAD_TIME_KEY).setValue(Integer.parseInt(item.getAttribute(Keys.VALUE_ATTRIBUTE)));
			else if (item.getAttribute(Keys.NAME_ATTRIBUTE).equals(Keys.DO_RELOAD_FLAG_KEY))
				settingsTree.getProperty(Keys.DO_RELOAD_FLAG_KEY).setValue(Boolean.parseBoolean(item.getAttribute(Keys.VALUE_ATTRIBUTE)));
		}
	}

	public void saveDefaults()
	{
		usingDefaults = false;
		saveFile(owner.getSettings().getFileName());
	}

	public void saveDefaultFile()
	{
		usingDefaults = true;
		saveFile(Keys.DEFAULT_SETTINGS_FILENAME);
	}

	public void saveFile(String filename)
	{
		XmlNode config = buildSettingsXml();
		ServiceLocator.getInstance().sendCachedRequest(filename, config);
	}

	/**
	 * For ten minutes with reload on, this builds a properties node with two property children,
	 * name Reload Time value 10 and name Do Reload Flag value true, followed by the browser node
	 * when defaults are not in use and one is set.
	 */
	public XmlNode buildSettingsXml()
	{
		XmlNode properties = new XmlNode(Keys.PROPERTIES_NODE_CODE);

		XmlNode node = new XmlNode("property");
		node.setAttribute("name", Keys.RELOAD_TIME_KEY);
		node.setAttribute("value", String.valueOf(((Integer) settingsTree.getProperty(Keys.RELOAD_TIME_KEY).getValue()).intValue()));
		properties.addChild(node);

		node = new XmlNode("property");
		node.setAttribute("name", Keys.DO_RELOAD_FLAG_KEY);
		node.setAttribute("value", String.valueOf(((Boolean) settingsTree.getProperty(Keys.DO_RELOAD_FLAG_KEY).getValue()).booleanValue()));
		properties.addChild(node);

		if ((!usingDefaults) && (browserXml != null))
			properties.addChild(browserXml);

		return properties;
	}

	public void setBrowserXml(XmlNode node)
	{
		browserXml = node;
	}

	public XmlNode getBrowserXml()
	{
		return browserXml;
	}

	protected String getFrameName()
	{
		return owner.getFrameName();
	}

	static class Keys
	{
		public static final String RELOAD_TIME_KEY = "Reload Time";
		public static final String DO_RELOAD_FLAG_KEY = "Do Reload Flag";
		public static final String SETTINGS_NODE_CODE = "settings_browser";
		public static final String URL_NODE_CODE = "url_current";
		public static final String URL_CODE = "url";
		public static final String PROPERTIES_NODE_CODE = "properties";

		public static final String NAME_ATTRIBUTE = "name";
		public static final String VALUE_ATTRIBUTE = "value";

		public static final String DEFAULT_SETTINGS_FILENAME = "Browser_default.xml";
	}

	static class Defaults
	{
		public static final int DEFAULT_RELOAD_MINUTES = 10;
		public static final boolean DEFAULT_RELOAD_FLAG = true;
	}
}
