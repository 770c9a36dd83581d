/*
 * Holds hub connection settings as a lazily created singleton, read from and written to an XML
 * file in the application's settings folder. Loading happens only in the constructor and only when
 * ProductConfig reports a development or test build; otherwise every field keeps its Java default,
 * secured included. Callers change values through the setters and then call saveSettings. When
 * saveSettings is called on the Swing event thread, it hands a SaveSettingsTask to the default
 * context so the file write runs elsewhere. isOverride reports false outside development or test
 * builds whatever the stored value.
 */
package CVS.Hub;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

public class HubSettings {

	private static String                    CONFIG_FILE_NAME = "config_test_hub.xml";
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private static volatile HubSettings HubSETTINGS = null;

	private boolean override;
	private boolean secured;
	
	private String webAddress;
	private String serverAddress;
	private int webPort;
	private int serverPort;
	private String webPath;
	private String serverPath;

	private HubSettings() {
		if (ProductConfig.isDevelOrTest()) {
			// Set before loading so that a file without a secured attribute leaves it true; a
			// secured attribute in the file replaces it.
			secured = true;
			loadSettings();
		}
	}

	public static HubSettings getInstance() {
		if (HubSETTINGS == null) {
			synchronized (HubSettings.class) {
				if (HubSETTINGS == null) {
					HubSETTINGS = new HubSettings();
				}
			}
		}
		return HubSETTINGS;
	}
	
	public void setOverride(boolean aOverride) {
		this.override = aOverride;
	}

	public void setSecured(boolean aSecured) {
		this.secured = aSecured;
	}
	
	public boolean isOverride() {
		if (ProductConfig.isDevelOrTest()) {
			return override;
		} else
			return false;
	}
	
	public boolean isSecured() {
		return secured;
	}
	
	private void loadSettings() {
		XmlFile xmlFile = new XmlFile(CVSApplication.getSettingsFolder() + CONFIG_FILE_NAME);
		XmlNode node = xmlFile.load();
		// When load returns null, every field keeps its current value.
		if (node==null)
			return;
		// Each attribute is applied only when present. A bad number such as webPort="abc" throws
		// NumberFormatException, which is reported and skips the remaining attributes, while those
		// read before it stay applied.
		try {
			if (node.getAttribute("override")!=null)
				override = Boolean.valueOf(node.getAttribute("override"));
			if (node.getAttribute("secured")!=null)
				secured = Boolean.valueOf(node.getAttribute("secured"));
			if (node.getAttribute("webAddress")!=null)
				webAddress = node.getAttribute("webAddress");
			if (node.getAttribute("webPort")!=null)
				webPort = Integer.parseInt(node.getAttribute("webPort"));
			if (node.getAttribute("serverAddress")!=null)
				serverAddress = node.getAttribute("serverAddress");
			if (node.getAttribute("serverPort")!=null)
				serverPort = Integer.parseInt(node.getAttribute("serverPort"));
			if (node.getAttribute("webPath")!=null)
				webPath = node.getAttribute("webPath");
			if (node.getAttribute("serverPath")!=null)
				serverPath = node.getAttribute("serverPath");
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "load saved settings");
		}
	}
	
	public void saveSettings() {
		// The submitted task calls this method again from the context's thread, which is not the
		// event thread, so that call takes the writing path below.
		if (SwingUtils.isOnEventThread()) {
			ContextRegistry.getOrCreateInstance().getDefaultContext().submit(new SaveSettingsTask(this));
			return;
		}
		try {
			XmlFile xmlFile = new XmlFile(CVSApplication.getSettingsFolder() + CONFIG_FILE_NAME);
			XmlNode xmlNode = buildSettingsNode();
			// A null node means building failed and was already reported, so nothing is written.
			if (xmlNode != null)
				xmlFile.save(xmlNode);
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "save settings");
		}
	}
	
	private XmlNode buildSettingsNode() {
		XmlNode node = new XmlNode("server");
		try {
			node.setAttribute("override", String.valueOf(override));
			node.setAttribute("secured", String.valueOf(secured));
			node.setAttribute("webAddress", webAddress);
			node.setAttribute("webPort", String.valueOf(webPort));
			node.setAttribute("webPath", webPath);
			node.setAttribute("serverAddress", serverAddress);
			node.setAttribute("serverPort", String.valueOf(serverPort));
			node.setAttribute("serverPath", serverPath);
			return node;
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "save to node");
		}
		return null;
	}

	public String getWebAddress() {
		return webAddress;
	}
	
	public int getWebPort() {
		return webPort;
	}
	
	public String getWebPath() {
		return webPath;
	}
	
	public String getServerAddress() {
		return serverAddress;
	}

	public int getServerPort() {
		return serverPort;
	}
	
	public String getServerPath() {
		return serverPath;
	}
	
	public void setWebEndpoint(String aWebAddress, int aWebPort, String aWebPath) {
		webAddress = aWebAddress;
		webPort = aWebPort;
		webPath = aWebPath;
	}
	
	public void setServerEndpoint(String aServerAddress, int aServerPort, String aServerPath) {
		serverAddress = aServerAddress;
		serverPort = aServerPort;
		serverPath = aServerPath;
	}
		
}
