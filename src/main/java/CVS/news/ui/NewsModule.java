/*
 * Holds the news print settings, group preferences and a multisplitter layout node, and converts
 * them to and from XML. buildXml puts all three under a "news" node. loadXml reads them back,
 * using default categories when no groups are stored and rebuilding the layout from the split
 * properties when no Multisplitter node is present. Files go through ServiceLocator's cached
 * request and response calls, and loadDefaults reads the file that applyDefaults writes.
 */
package CVS.news.ui;

import CVS.LifecycleObject;
import CVS.properties.PropertyContainer;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
* Holds all data/settings associated with News
*/
public class NewsModule extends LifecycleObject {

	private PrintSettings settings;
	private XmlNode multisplitterXml;
	private NewsGroups preferences; //News preferrences
	/**
	 * Set only by loadXml, so it is null until the first load.
	 */
	private Vector groupFilters = null;

	/**
	 * Creates the settings, preferences and the default multisplitter node
	 */
	public NewsModule() {
		settings = new PrintSettings();
		preferences = new NewsGroups();
		multisplitterXml = new XmlNode("Multisplitter");
	}

	/**
	 * Release instance fields
	 */
	@Override
	public void release() {
		settings.reset();
		preferences.clear();
		super.release();
	}

	/**
	 * Save the XML dom object
	 * @param fname - file name to write to
	 */
	public void saveToFile(String fname) {
		ServiceLocator.getInstance().sendCachedRequest(fname, buildXml());
	}

	/**
	 * Represent the news settings/data as an xml structure.
	 * @return XmlNode
	 */
	public XmlNode buildXml() {
		XmlNode domNews = new XmlNode("news");
		try {
			XmlNode domPrefs = preferences.toXml();
			domNews.addChild(domPrefs);
			// The held node is added itself, not a copy.
			XmlNode nd = multisplitterXml;
			domNews.addChild(nd);
			nd = settings.save();
			// loadXml finds the settings node by this exact id among the children, so both
			// spellings must match.
			nd.setAttribute("id", "Preferrences");
			domNews.addChild(nd);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Save Settings to XML");
		}
		return domNews;
	}

	/**
	 * Load the XML dom object
	 * @param fname - file name to read from
	 */
	public void loadFromFile(String fname) {
		// A null document takes loadXml's default branch.
		loadXml(ServiceLocator.getInstance().getCachedResponse(fname));
	}

	/**
	 * Load settings/data from an xml doc
	 * @param domNews
	 */
	public void loadXml(XmlNode domNews) {
		if (domNews != null) {
			try {
				XmlNode domGroups = domNews.getChild("groups");
				// A groups node with no children counts as absent, so default categories are used.
				if (domGroups != null && domGroups.getChildren().size() > 0)
					groupFilters = preferences.fromXml(domGroups);
				else groupFilters = preferences.defaultCategories();
			} catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(), "Error on loading news settings !");
			}
			// A separate try, so a failure while parsing groups still lets the settings and the
			// layout load.
			try {
				Vector v = domNews.getChildren();
				for (int i = 0; i < v.size(); i++) {
					XmlNode domSettings = (XmlNode) v.elementAt(i);
					String id = domSettings.getAttribute("id");
					// Only the first child with this id is loaded.
					if (id != null && id.equals("Preferrences")) {
						settings.load(domSettings);
						break;
					}
				}
			} catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(), "Error on loading news settings !");
			}
			loadMultisplitter(domNews);
		} else {
			// With no document, the layout is built from the current split properties.
			loadMultisplitter(domNews);
			groupFilters = preferences.defaultCategories();
		}
	}

	/**
	 * @param dom
	 */
	private void loadMultisplitter(XmlNode dom) {
		try {
			XmlNode domObj = null;
			if (dom != null) domObj = dom.getChild("Multisplitter");
			if (domObj == null) {
				PropertyContainer pc = settings.getStore();
				// Locations are fractions from 0 to 1 and statuses are expansion codes; the casts
				// expect the Double and Integer types that applyDefaults stores.
				double x0 = ((Double) pc.getProperty("master split location").getValue()).doubleValue();
				int state0 = ((Integer) pc.getProperty("master split status").getValue()).intValue();
				double x1 = ((Double) pc.getProperty("slave split location").getValue()).doubleValue();
				int state1 = ((Integer) pc.getProperty("slave split status").getValue()).intValue();
				// Converts fractions to percentages that sum to 100, e.g. x0=.75, x1=.33 gives
				// w_model0=33, w_model1=75-33=42, w_model2=100-42-33=25.
				int w_model0 = (int) (x1 * 100), w_model1 = (int) (x0 * 100) - w_model0, w_model2 = 100 - w_model1 - w_model0;
				int w_view0 = w_model0, w_view1 = w_model1;
				// Codes follow expandedState: 1 is expanded to end, 2 to begin. A slave state
				// hides one of the first two views; master 2 hides both; master 1 gives view 2 all
				// space view 1 leaves, e.g. 33 and 67, leaving view 3 at 0.
				if (state1 == 1) w_view1 = 0;
				if (state1 == 2) w_view0 = 0;
				if (state0 == 2) w_view1 = w_view0 = 0;
				if (state0 == 1) w_view1 = 100 - w_view0;
				// The third view takes the remainder, so the view sizes also sum to 100.
				int w_view2 = 100 - w_view0 - w_view1;
				multisplitterXml = new XmlNode("Multisplitter");
				XmlNode ne;
				XmlNode nd = new XmlNode("splitters");
				// Splitter_1 carries the slave status and Splitter_2 the master status.
				ne = createSplitterXml(1, state1);
				nd.addChild(ne);
				ne = createSplitterXml(2, state0);
				nd.addChild(ne);
				multisplitterXml.addChild(nd);
				nd = new XmlNode("views");
				ne = new XmlNode("View_Panel_Size1");
				ne.setAttribute("value", "" + w_view0);
				nd.addChild(ne);
				ne = new XmlNode("View_Panel_Size2");
				ne.setAttribute("value", "" + w_view1);
				nd.addChild(ne);
				ne = new XmlNode("View_Panel_Size3");
				ne.setAttribute("value", "" + w_view2);
				nd.addChild(ne);
				multisplitterXml.addChild(nd);
				nd = new XmlNode("models");
				ne = new XmlNode("Model_Panel_Size1");
				ne.setAttribute("value", "" + w_model0);
				nd.addChild(ne);
				ne = new XmlNode("Model_Panel_Size2");
				ne.setAttribute("value", "" + w_model1);
				nd.addChild(ne);
				ne = new XmlNode("Model_Panel_Size3");
				ne.setAttribute("value", "" + w_model2);
				nd.addChild(ne);
				multisplitterXml.addChild(nd);
			} else multisplitterXml = domObj;
		} catch (RuntimeException ex) {
			ErrorReporter.report(ex, getClass(), "loading news multisplitter settings");
		}
	}

	/**
	 * @param state -
	 * @return String expanded state
	 */
	private static String expandedState(int state) {
		// Any code other than 1 or 2 counts as not expanded.
		if (state == 2) return "EXPANDED_TO_BEGIN";
		if (state == 1) return "EXPANDED_TO_END";
		return "NOT_EXPANDED";
	}

	/**
	 * @param idx - index
	 * @param state -
	 * @return XmlNode splitter XML
	 */
	private static XmlNode createSplitterXml(int idx, int state) {
		XmlNode nd = new XmlNode("Splitter_" + idx);
		nd.setAttribute("Expanded", expandedState(state));
		nd.setAttribute("Size", "11");
		nd.setAttribute("Hidden", "Splitter_is_NOT_Hidden");
		nd.setAttribute("ExpandedOrderId", "-1");
		return nd;
	}

	/**
	 * Default all settings
	 */
	public void resetSettings() {
		applyDefaults(settings.getStore());
	}

	/**
	 * @param pc - PropertyContainer
	 */
	public void applyDefaults(PropertyContainer pc) {
		// These defaults give the 33/42/25 model split shown in loadMultisplitter.
		pc.getProperty("master split location").setValue(new Double(.75));
		pc.getProperty("master split status").setValue(Integer.valueOf(0));
		pc.getProperty("slave split location").setValue(new Double(.33));
		pc.getProperty("slave split status").setValue(Integer.valueOf(0));

		XmlNode root = new XmlNode("news");
		// An empty groups node, so loading this file falls back to default categories.
		XmlNode dom2 = new XmlNode("groups");
		root.addChild(dom2);
		// dom2 now points to the property node; the "Preferrences" id lets loadXml find it.
		dom2 = pc.getPropertyKind();
		dom2.setAttribute("id", "Preferrences");
		root.addChild(dom2);
		ServiceLocator server = ServiceLocator.getInstance();
		server.saveDocument("News_default.xml", true, root);
	}

	/**
	 * Load defaults
	 */
	public void loadDefaults() {
		// This file has no Multisplitter node, so the layout is rebuilt from the default split
		// properties.
		loadFromFile("News_default.xml");
	}

	/**
	 * @return settings PrintSettings
	 */
	public PrintSettings getSettings() {
		return settings;
	}

	/**
	 * @param settings PrintSettings
	 */
	public void setSettings(PrintSettings settings) {
		// buildXml and loadMultisplitter use the replacement from then on.
		this.settings = settings;
	}

	/**
	 * @return multisplitterXml XmlNode
	 */
	public XmlNode getMultisplitterXml() {
		return multisplitterXml;
	}

	/**
	 * @param multisplitterXml XmlNode
	 */
	public void setMultisplitterXml(XmlNode multisplitterXml) {
		this.multisplitterXml = multisplitterXml;
	}

	/**
	 * @return categories NewsGroups
	 */
	public NewsGroups getPreferences() {
		return preferences;
	}

	/**
	 * @return groupFilters Vector
	 */
	public Vector getGroupFilters() {
		return groupFilters;
	}

}
