/*
 * Holds the chart's display options. These are a property container with three string choices and
 * five plot renderers that the constructor creates by name. Each renderer carries its own
 * attribute container and a list of listeners. toXml writes the shared settings, each renderer's
 * attributes and the non-empty listener lists as children tagged with an id attribute, and loadXml
 * routes the children back by that id. copyFrom and clone both work by round-tripping through that
 * XML.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.xml.XmlNode;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyVisitor;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyFactory;

import java.util.Vector;

public class ChartDisplayOptions extends LifecycleObject  {
    private PropertyContainer viewSettings;
    /**
     * Renderers in the order the constructor creates them. Lookups by name scan this list and
     * return the first match, and toXml writes the renderers in this order.
     */
    private Vector views;

    public ChartDisplayOptions()  {

        viewSettings = buildDefaultSettings();
        views = new Vector(5);

        PlotItem item;
        // Each renderer is created with a null second argument. The names match the choices
        // offered for Active DataView in buildDefaultSettings.
        item = ChartRendererFactory.createRenderer("Bars", null);
        views.addElement(item);
        item = ChartRendererFactory.createRenderer("Candles", null);
        views.addElement(item);
        item = ChartRendererFactory.createRenderer("Lines", null);
        views.addElement(item);
        item = ChartRendererFactory.createRenderer("Area", null);
        views.addElement(item);
        item = ChartRendererFactory.createRenderer("Points And Figure", null);
        views.addElement(item);
    }

    @Override
    public void release() {
        // Repeated calls return at once, so each renderer is released only once. Under the lock on
        // views, every renderer is released before the list is cleared, and then the superclass
        // finishes.
        if(isReleased2()) {
            return;
        }
        synchronized(views) {
            for(int i=0; i<views.size(); i++) {
               PlotItem item = (PlotItem)views.elementAt(i);
               item.release();
            }
            views.clear();
        }
        super.release();

    }

    public PropertyContainer getSettings()  {
        return viewSettings;
    }

    private PropertyContainer buildDefaultSettings() {
        PropertyFactory factory = PropertyFactory.getInstance();

        Property prop;

        PropertyGroup group = new PropertyGroup();
        // Each property is registered through the group's change-listener visitor. getModel then
        // yields the container that getSettings and the getters below read.
        PropertyVisitor visitor = group.getChangeListener();

        Vector options = new Vector(2);
        options.addElement("viewport");
        options.addElement("chart");
        // The default is viewport. The enumeration passed lists the allowed values.
        prop = factory.stringProperty("Info Last Point", "viewport", options.elements());
        visitor.visit(prop);

        options = new Vector(5);
        options.addElement("Bars");
        options.addElement("Candles");
        options.addElement("Lines");
        options.addElement("Area");
        options.addElement("Points And Figure");

        prop = factory.stringProperty("Active DataView", "Bars", options.elements());
        visitor.visit(prop);

        options = new Vector(4);
        options.addElement("High");
        options.addElement("Low");
        options.addElement("Open");
        options.addElement("Close");
        prop = factory.stringProperty("DataView Price", "Close", options.elements());
        visitor.visit(prop);

        return group.getModel();
    }

    /**
     * Returns null when no renderer has this name. Matching uses String.equals, so it is exact and
     * case-sensitive.
     */
    public PropertyContainer getViewSettings(String name)  {
        PlotItem view = findView(name);
        if(view != null) {
            return view.getAttributes();
        }
        return null;
    }

    private boolean hasView(String name)  {
        for(int i=0; i<views.size(); i++) {
            PlotItem dv = (PlotItem)views.elementAt(i);
            String dn = dv.getName();
            if(dn.equals(name))  {
                return true;
            }
        }
        return false;
    }

    private PlotItem findView(String name)  {
        for(int i=0; i<views.size(); i++)  {
            PlotItem dv = (PlotItem)views.elementAt(i);
            String dn = dv.getName();
            if(dn.equals(name))  {
                return dv;
            }
        }
        return null;
    }

    public String getActiveDataView() {
        // The key must match one registered in buildDefaultSettings. The value is cast to String
        // because all three settings are string properties.
        Property prop = viewSettings.getProperty("Active DataView");
        return (String)prop.getValue();
    }

    public String getInfoLastPoint() {
        Property prop = viewSettings.getProperty("Info Last Point");
        return (String)prop.getValue();
    }

    public String getDataViewPrice() {
        Property prop = viewSettings.getProperty("DataView Price");
        return (String)prop.getValue();
    }

    public XmlNode getViewXml(String name)  {
        PlotItem view = findView(name);
        if(view == null)  {
            return null;
        }
        // Returns null for an unknown view name. Otherwise it returns that renderer's listener
        // state as a node.
        return view.getListeners().saveState();
    }

    public void setViewXml(String name, XmlNode node) {
        PlotItem view = findView(name);
        if(view == null)  {
            return;
        }
        view.getListeners().loadState(node);
    }

    /**
     * Children without an id are skipped. An id of Properties loads the shared settings. An id
     * matching a renderer name loads that renderer's attributes and then passes the node to its
     * accept method. The id sensitive restores listener lists, and any other id is ignored. The
     * renderer-name check runs first, so a renderer named sensitive would take that node.
     */
    public void loadXml(XmlNode node)  {
        Vector children = node.getChildren();
        if(children == null) {
            return;
        }

        for(int i=0; i<children.size(); i++) {
            XmlNode child = (XmlNode)children.elementAt(i);
            String name = child.getAttribute("id");
            if(name == null) {
                continue;
            }

            if(name.equals("Properties")) {
                viewSettings.setPropertyKind(child);
                continue;
            }

            if(hasView(name)) {
                PlotItem view = findView(name);
                if(view != null)  {
                    view.getAttributes().setPropertyKind(child);
                    view.accept(child);
                }
            } else if(name.equals("sensitive")) {
                applySensitiveXml(child);
            }
        }
    }

    /**
     * Writes the shared settings first, then one child per renderer, then the sensitive wrapper,
     * each marked with the id that loadXml dispatches on. With the five default renderers this
     * gives seven children.
     */
    public XmlNode toXml() {
        XmlNode top = new XmlNode("chart_display");
        PlotItem view;
        XmlNode child;

        child = viewSettings.getPropertyKind();
        child.setAttribute("id", "Properties");
        top.addChild(child);

        for(int i=0; i<views.size(); i++) {
            view = (PlotItem)views.elementAt(i);

            child = view.getAttributes().getPropertyKind();
            child.setAttribute("id", view.getName());
            top.addChild(child);
        }
        child = buildSensitiveXml();
        child.setAttribute("id", "sensitive");
        top.addChild(child);

        return top;
    }

    // collects the listener state of every view that has listeners
    private XmlNode buildSensitiveXml() {
        XmlNode wrap = new XmlNode("sensitive");

        for(int i=0; i<views.size(); i++) {
            PlotItem view = (PlotItem)views.elementAt(i);    

            DataViewList list = view.getListeners();
            // Views with empty listener lists are left out. On load, only views present in the
            // wrapper are touched, and the others keep their current lists.
            if(list.size() == 0) {
                continue;
            }
            
            XmlNode node = list.saveState();
            node.setAttribute("id", view.getName());
            wrap.addChild(node);
        }
        
        return wrap;
    }

    private void applySensitiveXml(XmlNode node) {
        Vector children = node.getChildren();
        if(children == null) {
            return;
        }

        for(int i=0; i<children.size(); i++) {
            XmlNode n = (XmlNode)children.elementAt(i);
            // Each child is matched to a renderer by its id. Children with no id or an unknown id
            // are skipped.
            String id = n.getAttribute("id");
            if(id == null) {
                continue;
            }

            PlotItem view = findView(id);
            if(view != null) {
                view.getListeners().loadState(n);
            }
        }
    }

    public void copyFrom(ChartDisplayOptions other) {
        // Copies by serializing the other instance and loading the result, so only what toXml
        // writes is carried over.
        XmlNode data = other.toXml();
        loadXml(data);
    }

    @Override
    public Object clone() {
        // The copy starts from the constructor's defaults with fresh renderers, then takes on the
        // saved state of this instance.
        ChartDisplayOptions copy = new ChartDisplayOptions();
        copy.copyFrom(this);
        return copy;
    }

}
