package CVS.marketmaking;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Optional;

/**
 * Market making settings that are not about looks or columns: the order of the strategies shown
 * in the strategies table (their ids) and the text of the strategies filter.
 */
public class GeneralSettings extends LifecycleObject {

	private final ObjectList filteredStrategies = new ObjectList();
	private String filterText;

	public GeneralSettings() {
		super();
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		filteredStrategies.release();
		super.release();
	}

	/**
	 * The live list; callers that change it change these settings.
	 */
	public ObjectList getFilteredStrategies() {
		return filteredStrategies;
	}

	public void setFilteredStrategies(ObjectList strategies) {
		if (strategies == filteredStrategies) {
			return;
		}
		filteredStrategies.clear();
		if (strategies != null) {
			filteredStrategies.addAll(strategies.getView());
		}
	}

	/**
	 * Empty when no filter text was saved.
	 */
	public Optional<String> getFilterText() {
		return Optional.ofNullable(filterText);
	}

	public void setFilterText(String text) {
		this.filterText = text;
	}

	public void copyFrom(GeneralSettings other) {
		if (other == null || other == this) {
			return;
		}
		setFilteredStrategies(other.filteredStrategies);
		filterText = other.filterText;
	}

	/**
	 * Reads the "general" child of the root; a missing child leaves the current values.
	 */
	public void loadFromXml(XmlNode root) {
		try {
			XmlNode general = root.getChild("general");
			if (general == null) {
				return;
			}
			filterText = general.getAttribute("filter");
			filteredStrategies.clear();
			for (Object child : general.getChildren()) {
				String id = ((XmlNode) child).getAttribute("id");
				if (id != null) {
					filteredStrategies.add(id);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Market Making - load the general settings from XML");
		}
	}

	public void saveToXml(XmlNode root) {
		XmlNode general = new XmlNode("general");
		if (filterText != null) {
			general.setAttribute("filter", filterText);
		}
		for (int i = 0; i < filteredStrategies.size(); i++) {
			XmlNode strategy = new XmlNode("strategy");
			strategy.setAttribute("id", String.valueOf(filteredStrategies.get(i)));
			general.addChild(strategy);
		}
		root.addChild(general);
	}
}
