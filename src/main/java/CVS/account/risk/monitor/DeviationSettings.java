/*
 * Holds the deviation options: an enabled flag and a count that defaults to 4. They are saved as
 * the enabled and nr attributes of a deviations XML element. copyFrom and clone copy both values.
 * DeviationsManager copies new settings into its own instance and pushes them to every cache.
 */
package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class DeviationSettings extends LifecycleObject {

	private boolean enabled = false;
	private int deviationCount = 4;
	
	public DeviationSettings() {
		super();
	}

	@Override
	public void release() {
		if (isReleased2()) return;
		
		super.release();
	}
	
	public void copyFrom(DeviationSettings o) {
		// Copying from null or from itself does nothing.
		if (o == null || o == this) return;
		
		this.enabled = o.enabled;
		this.deviationCount = o.deviationCount;
	}
	
	@Override
	public Object clone() {
		DeviationSettings copy = new DeviationSettings();
		copy.copyFrom(this);
		return copy;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		// Enabling takes effect only when the Provisioning feature check passes; otherwise the
		// flag stays false. loadFromXml sets the field directly and does not go through this
		// check.
		this.enabled = enabled ? Provisioning.getInstance().hasFeature(3458764513820606464L) : false;
	}

	public int getDeviationCount() {
		return deviationCount;
	}

	public void setDeviationCount(int deviationCount) {
		this.deviationCount = deviationCount;
	}

	public void loadFromXml(XmlNode rootNode) {
		try {
			XmlNode node = rootNode.getChild("deviations");
			if (node == null) {
				return;
			}
			
			String temp = node.getAttribute("enabled");
			// A missing attribute leaves the current value unchanged. A malformed count is
			// reported through ErrorReporter, and an enabled value already read stays set.
			if (temp != null) {
				enabled = Boolean.parseBoolean(temp);
			}
			
			temp = node.getAttribute("nr");
			if (temp != null) {
				deviationCount = Integer.parseInt(temp);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Load deviations from XML");
		}
		
	}

	public void saveToXml(XmlNode rootNode) {
		try {
			XmlNode node = new XmlNode("deviations");
			node.setAttribute("enabled", String.valueOf(enabled));
			node.setAttribute("nr", String.valueOf(deviationCount));
			rootNode.addChild(node);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Save deviations to XML");
		}
	}
}
