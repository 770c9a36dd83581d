/*
 * Holds the saved state of a quote monitor: a table properties XML node, a list of Tab nodes, the
 * selected tab index and whether tab headers show. It converts that state to and from an XML
 * element. toElement writes the properties node and the tabs as children of a "settings" root and
 * the index and flag as attributes; fromElement reads them back by the same names.
 */
package CVS.quotes.monitor;

import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Vector;

class QuoteMonitorSettings
{
	private XmlNode node;
	// Vector of "Tab" elements
	private Vector tabs;
	// The index of the tab that should be selected when this settings
	// object is reloaded.
	private int selectedTab;
	// Used to remember whether the tab headers were shown or not
	private boolean showTabs;
	
	public QuoteMonitorSettings(XmlNode node)
	{
		// Defaults are no tabs, tab 0 selected and headers shown.
		this(node, null, 0, true);
	}
	
	public QuoteMonitorSettings(XmlNode node, Vector tabs, int selectedTab, boolean showTabs)
	{
		this.node = node;
		this.tabs = tabs;
		this.selectedTab = selectedTab;
		this.showTabs = showTabs;
	}
	
	public Vector getTabs() { return this.tabs; }
	public XmlNode getNode() { return this.node; }
	public void setNode(XmlNode node) { this.node = node; }
	public int getSelectedTab() { return this.selectedTab; }
	public boolean isShowTabs() { return this.showTabs; }

	public static XmlNode toElement(QuoteMonitorSettings settings)
	{
		XmlNode root = new XmlNode("settings");
		if (settings.node != null)
			root.addChild(settings.node);
		if (settings.tabs != null)
			for (Enumeration e = settings.tabs.elements() ; e.hasMoreElements() ;)
				root.addChild((XmlNode)e.nextElement());
		// A negative index is not written, so reading it back gives 0.
		if (settings.selectedTab >= 0)
			root.setAttribute("Selected_Tab", String.valueOf(settings.selectedTab));
		root.setAttribute("showTabs", String.valueOf(settings.showTabs));
		return root;
	}
	
	public static QuoteMonitorSettings fromElement(XmlNode root)
	{
		try {
			if (root == null)
				return null;
			XmlNode propsElem = null;
			Vector tabs = new Vector();
			int selectedTab = 0;
			boolean showTabs = true;

			XmlNode child = null;
			propsElem = root.getChild("Table_Properties");
			// A missing or non-numeric attribute makes parseInt throw, which is swallowed and
			// leaves the default 0.
			try {
				selectedTab = Integer.parseInt(root.getAttribute("Selected_Tab"));
			}
			catch (RuntimeException ex) {}
			if (root.getAttribute("showTabs") != null)
				showTabs = Boolean.parseBoolean(root.getAttribute("showTabs"));
			
			// Only children coded "Tab" are kept, in document order; the Table_Properties child is
			// fetched separately above.
			for (Enumeration e = root.getChildren().elements() ; e.hasMoreElements() ;) {
				child = (XmlNode)e.nextElement();

				if (! child.getCode().equals("Tab"))
					continue;

				tabs.addElement(child);
			}
			
			return new QuoteMonitorSettings(propsElem, tabs, selectedTab, showTabs);
		}
		catch (Throwable e) {
			CVS.util.ErrorReporter.report(e, QuoteMonitorSettings.class, "load from file");
			return null;
		}
	}
}
