/*
 * Holds the single enabled flag of the account summary and moves it to and from XML through a
 * child element named summary. Loading keeps the current flag when the element or attribute is
 * absent, and both load and save report errors instead of throwing them.
 */
package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class SummarySettings extends LifecycleObject {

    public SummarySettings() {}

    @Override
    public void release() {
        if (isReleased2())
            return;
        
        super.release();
    }

    public void copyFrom(SummarySettings s) {
        // Copying from null or from itself does nothing.
        if (s == null || s == this)
            return;

        this.enabled = s.enabled;
    }

    @Override
    public Object clone() {
        SummarySettings settings = new SummarySettings();
        settings.copyFrom(this);
        return settings;
    }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean flag) { this.enabled = flag; }

    public void loadFromXml(XmlNode parent) {
        try {
            XmlNode child = parent.getChild("summary");
            if (child == null)
                return;
            
            String attrVal = child.getAttribute("enabled");
            // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
            // text turns summing off.
            if (attrVal != null)
                this.enabled = Boolean.parseBoolean(attrVal);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Load summary from XML");
        }
    }
    
    public void saveToXml(XmlNode parent) {
        try {
            XmlNode child = new XmlNode("summary");
            
            child.setAttribute("enabled", String.valueOf(this.enabled));

            // Each call appends a new child, so saving twice into the same parent leaves two
            // summary elements.
            parent.addChild(child);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Save summary to XML");
        }
    }

///////////////////////////////////////////////////////////////
// Data fields
    
    private boolean enabled = false;
}
