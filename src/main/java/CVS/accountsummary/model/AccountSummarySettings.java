/*
 * Gathers everything the account summary panel persists: an override property tree, per-account
 * settings built on that tree, a list of pie chart models and a look settings object. The
 * constructor fills the chart list from TemplateRegistry defaults, and loadFromXml either restores
 * all four parts from a V5 node or, for any other version, only resets the charts to templates.
 * toXml writes the parts in the order loadFromXml reads them, with the property tree as first
 * child, and saveAsDefault and loadDefaultFile pass that XML through the ServiceLocator cache
 * under one fixed name.
 */
package CVS.accountsummary.model;

import CVS.LifecycleObject;
import CVS.accountsummary.AccountSettings;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Vector;

/**
 * Account summary panel settings
 */
public class AccountSummarySettings extends LifecycleObject implements Cloneable {
	
	/**
	 * Built on settingsTree in the constructor, so it reads and writes the same property
	 * container.
	 */
	private final AccountSettings accountSettings;
	private PropertyContainer settingsTree;
	private ObjectList pieCharts;
	private AccountSummaryLookSettings lookSettings;

	public AccountSummarySettings() {
		// The tree and chart list must exist before AccountSettings is built on the tree and
		// resetToDefaults fills the list.
		settingsTree = createDefaultSettings();
		pieCharts = new ObjectList(1);
		lookSettings = new AccountSummaryLookSettings();

		accountSettings = new AccountSettings(settingsTree);
		
		resetToDefaults();
	}

	/**
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		super.release();

		// The account settings object is not released here, only the tree reference is dropped.
		settingsTree = null;

		if (pieCharts != null) {
			for (PieChart chart : (Iterable<PieChart>) pieCharts) {
				chart.release();
			}
			pieCharts.release();
			pieCharts = null;
		}
		
		lookSettings.release();
	}

	private PropertyContainer createDefaultSettings() {
		PropertyGroup properties = new PropertyGroup();

		PropertyVisitor setProperties = properties.getChangeListener();

        // The tree holds just the override property that AccountSettings supplies.
        Property overrideProperty = AccountSettings.getOverrideSetting();
        setProperties.visit(overrideProperty);
		
		PropertyContainer settings = properties.getModel();

		return settings;
	}

	public ObjectListView getPieCharts() {
		return pieCharts.getView();
	}

	/**
	 * Fills this list with the entries of the given list, unlike copyFrom, which adds a copy of
	 * each chart.
	 */
	public void setPieCharts(ObjectList list) {
		pieCharts.clear();
		pieCharts.addAll(list.getView());
	}
	
	public AccountSummaryLookSettings getLookSettings() {
		return lookSettings;
	}

	/**
	 * Keeps the given object itself, so later changes through either reference affect both.
	 */
	public void setLookSettings(AccountSummaryLookSettings settings) {
		lookSettings = settings;
	}

	/* ---------- PERSISTENCE ---------- */

    public XmlNode toXml() {
        XmlNode root = new XmlNode("settings");
        root.setAttribute("version", "V5");
        // Must be the first child, since loadFromXml reads the property tree from firstElement.
        root.addChild(settingsTree.getPropertyKind());

        accountSettings.saveAccounts(root);
        root.addChild(buildPieXml());
        root.addChild(lookSettings.toXml());

        return root;
    }

    private XmlNode buildPieXml()
    {
        XmlNode charts = new XmlNode("pie");

        for(PieChart pie : (Iterable<PieChart>) pieCharts) {
            XmlNode chart = pie.toXml();
            charts.addChild(chart);
        }

        return charts;
    }

    public void loadFromXml(XmlNode node) {
        try {
            if (node == null) {
            	return;
            }

            String version = node.getAttribute("version");

            // A missing or older version attribute only replaces the charts with templates; the
            // tree, accounts and look settings keep their current values.
            if(!isVersionCurrent(version)) {
                resetToDefaults();
            } else {
                // the first child node holds the properties settings
                XmlNode child = (XmlNode) node.getChildren().firstElement();
				if (child != null) {
					settingsTree.setPropertyKind(child);
				}

                accountSettings.loadAccounts(node);
                loadPieCharts(node);
                // Receives the whole settings node and finds its own look settings element inside
                // it.
                lookSettings.loadFromXml(node);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AS - load settings from xml");
        }
    }

    private boolean isVersionCurrent(String version)
    {
        return "V5".equals(version);
    }

    private void loadPieCharts(XmlNode node)
    {
    	XmlNode charts = node.getChild("pie");
        if (charts == null) {
        	return;
        }

        // A chart node present but empty still clears the list, leaving no charts.
        Vector chartList = charts.getChildren();
        PieChart chart;

        pieCharts.clear();

        for (Object obj : chartList) {
        	XmlNode chartNode = (XmlNode)obj;
        	chart = new PieChart(chartNode);
        	pieCharts.add(chart);
        }
    }

	public void saveAsDefault()
	{
		// Stores the full toXml output under the same cache name that loadDefaultFile reads.
		ServiceLocator.getInstance().sendCachedRequest("Account_Summary_default.xml",
				toXml());
	}

	public void loadDefaultFile()
	{
		XmlNode node = ServiceLocator.getInstance().getCachedResponse("Account_Summary_default.xml");
		if(node == null) return;

		loadFromXml(node);
	}

	private void resetToDefaults()
	{
		pieCharts.clear();
		pieCharts.addAll(TemplateRegistry.createDefaultTemplates());
	}
	
	/**
	 * Does not copy account settings; copySettingsFrom adds that step, and copy uses it.
	 */
	public void copyFrom(AccountSummarySettings other)
	{
		settingsTree.copyFrom(other.settingsTree);

		pieCharts.clear();
		for (PieChart chart : (Iterable<PieChart>) other.pieCharts) {
			pieCharts.add(chart.copy());
		}
		
		lookSettings.copyFrom(other.lookSettings);
	}

	private void copySettingsFrom(AccountSummarySettings other) {
		copyFrom(other);
		accountSettings.copyFrom(other.accountSettings);
	}
	
	public AccountSummarySettings copy() {
		AccountSummarySettings copy = new AccountSummarySettings();
		copy.copySettingsFrom(this);
		return copy;
	}
	
	@Override
	public boolean equals(Object obj) {
		// self check
		if (this == obj) {
			return true;
		}

		// null check
		if (obj == null) {
			return false;
		}

		// type check and cast
		if (!(obj instanceof AccountSummarySettings)) {
			return false;
		}

		AccountSummarySettings other = (AccountSummarySettings) obj;

		// Comparison runs account settings, then look settings, then the charts pairwise in list
		// order, so the same charts in a different order are not equal.
		if (!accountSettings.equals(other.accountSettings)) {
			return false;
		}
		
		if (!lookSettings.equals(other.lookSettings)) {
			return false;
		}

		if (pieCharts.size() != other.pieCharts.size()) {
			return false;
		}

		for (int n = 0; n < pieCharts.size(); n++) {
			if (!((PieChart)pieCharts.get(n)).equals(other.pieCharts.get(n))) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result + Objects.hashCode(accountSettings);
		result = prime * result + Objects.hashCode(lookSettings);
		result = prime * result + Objects.hashCode(pieCharts);

		return result;
	}

	public AccountSettings getAccountSettings() {
		return accountSettings;
	}

    public boolean isAccountOverride() {
        return accountSettings.isOverride();
    }

    public void setOverride(boolean override) {
        accountSettings.setOverride(override);
    }

    @Override
    public Object clone(){
		return this.copy();
	}

}
