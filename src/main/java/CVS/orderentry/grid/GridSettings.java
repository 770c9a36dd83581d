/*
 * Holds two boolean grid options in a property container whose defaults are false, and moves them
 * to and from XML. load hands each child of a "gridSettings" node to the container, and save
 * writes the container under a new "gridSettings" child of the given node. clone and copyFrom copy
 * the values between instances. Failures in load and save are reported rather than thrown.
 */
package CVS.orderentry.grid;

import CVS.LifecycleObject;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

public class GridSettings extends LifecycleObject {
    
    private PropertyContainer settings;
    
    public GridSettings() {
        this.settings = this.createDefaultSettings();
    }

    @Override
    public void release()
    {
        // The base release runs only once; later calls return early.
        if (this.isReleased2()) {
            return;
        }
        super.release();
    }

    public void load(XmlNode node) {
        try {
            XmlNode kids = node.getChild("gridSettings");
            // Without a gridSettings child, the current values, including the defaults, stay
            // unchanged.
            if (kids == null)
                return;
            Vector v = kids.getChildren();
            
            for (int i=0; i<v.size(); i++) {
                XmlNode grandkid = (XmlNode)v.elementAt(i);
                if (grandkid == null)
                    continue;
                this.settings.setPropertyKind(grandkid);
            }
        }
        catch (Throwable t) {
            // Any failure, including a null node, is reported and swallowed, so children applied
            // before the failure stay applied.
            ErrorReporter.report(t, getClass(), "GridSettings.load()");
        }
    }
    
    public void save(XmlNode node) {
        try {
            XmlNode kid = new XmlNode("gridSettings");
            kid.addChild(this.settings.getPropertyKind());
            node.addChild(kid);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "GridSettings.save()");
        }
    }

    @Override
    public Object clone() {
        // The copy starts from fresh defaults and then takes this instance's values.
        GridSettings x = new GridSettings();
        x.copyFrom(this);
        return x;
    }

    public void copyFrom(GridSettings other) {
        this.settings.copyFrom(other.getSettings());
    }

    private PropertyContainer createDefaultSettings() {
        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyGroup group = new PropertyGroup();
        PropertyVisitor gcl = group.getChangeListener();
        gcl.visit(factory.boolProperty("show orders grid", false));
        gcl.visit(factory.boolProperty("show templates tab as default", false));
        return group.getModel();
    }

    public PropertyContainer getSettings() {
        return this.settings;
    }
    
    public boolean showOrdersGrid()
    {
        // The cast relies on the property holding a Boolean, as createDefaultSettings creates it.
        return ((Boolean)settings.getProperty("show orders grid").getValue()).booleanValue();
    }
    
    public boolean showTemplatesTabByDefault()
    {
        return ((Boolean)settings.getProperty("show templates tab as default").getValue()).booleanValue();
    }
}
