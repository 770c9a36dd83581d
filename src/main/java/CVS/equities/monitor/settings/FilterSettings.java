/*
 * Holds the monitor's view state: exchange, text filter, column sort and shariah flag as
 * properties, plus a ColumnSettings for shown and hidden columns. Both parts are written under one
 * "data" XML node and read back from it. copy and clone build a fresh instance and copy both parts
 * into it. Settings owns one instance, and saveWithoutExchange writes the variant used as the
 * default for new frames.
 */
package CVS.equities.monitor.settings;

import CVS.LifecycleObject;
import CVS.content.pane.filter.FilterState;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Optional;
import java.util.Vector;

public class FilterSettings extends LifecycleObject implements Cloneable {
    private final ColumnSettings columnSettings = new ColumnSettings();
    private PropertyContainer lookSettings;

    public FilterSettings() {
        lookSettings = createDefaultSettings();
    }

    @Override
    protected void release() {
        if (isReleased2()) return;
        this.lookSettings = null;
        super.release();
    }

    /**
     * The property names registered here must match the names that the getters and setters below
     * look up.
     */
    private PropertyContainer createDefaultSettings() {
        PropertyGroup group = new PropertyGroup();
        PropertyVisitor visitor = group.getChangeListener();
        PropertyFactory factory = PropertyFactory.getInstance();
        visitor.visit(factory.stringProperty("exchange", ""));
        visitor.visit(factory.stringProperty("global text filter", ""));
        visitor.visit(factory.stringProperty("global column sort", ""));
        visitor.visit(factory.boolProperty("global shariah filter", false));
        return group.getModel();
    }

    public void copyFrom(FilterSettings other) {
        this.columnSettings.copyFrom(other.columnSettings);
        this.lookSettings.copyFrom(other.lookSettings);
    }

    public FilterSettings copy() {
        FilterSettings copy = new FilterSettings();
        copy.copyFrom(this);
        return copy;
    }

    void saveToXML(XmlNode parent) {
        XmlNode child = new XmlNode("data");
        // The property container goes in first and is followed by the visible and invisible column
        // nodes; loadFromXML reads back any child coded "container" into the properties.
        child.addChild(this.lookSettings.getPropertyKind());
        this.columnSettings.saveToXML(child);
        parent.addChild(child);
    }

    void loadFromXML(XmlNode node) {
        XmlNode child = node.getChild("data");
        // A missing "data" node or a node without children leaves every current value unchanged.
        if (child == null) return;
        
        Vector children = child.getChildren();
        if (children == null) return;

        for (int i = 0; i < children.size(); i++) {
            XmlNode item = (XmlNode) children.get(i);
            if (Objects.equals(item.getCode(), "container")) {
                this.lookSettings.setPropertyKind(item);
            }
        }
        
        // The column lists are read from the same "data" node, matching what saveToXML writes.
        this.columnSettings.loadFromXML(child);
    }

    public Optional getExchange() {
        Property property = this.lookSettings.getProperty("exchange");
        Object value = property.getValue();
        // An unset value gives an empty Optional rather than null.
        return Optional.ofNullable(value != null ? value.toString() : null);
    }

    public void setExchange(String exchange) {
        Property property = this.lookSettings.getProperty("exchange");
        property.setValue(exchange);
    }

    public void setFilter(FilterState filter) {
        // The shariah flag is always overwritten, while the two text values change only when the
        // filter carries one, so an absent value keeps the old setting.
        Property shariahProp = this.lookSettings.getProperty("global shariah filter");
        shariahProp.setValue(Boolean.valueOf(filter.isShariahOnly()));
        
        filter.getDescriptionFilter().ifPresent(s -> {
            Property prop = this.lookSettings.getProperty("global column sort");
            prop.setValue(s);
        });
        
        filter.getInstrumentFilter().ifPresent(s -> {
            Property prop = this.lookSettings.getProperty("global text filter");
            prop.setValue(s);
        });
    }

    public String getGlobalColumnSort() {
        Property property = this.lookSettings.getProperty("global column sort");
        Object value = property.getValue();
        return value != null ? value.toString() : null;
    }

    public String getGlobalTextFilter() {
        Property property = this.lookSettings.getProperty("global text filter");
        Object value = property.getValue();
        return value != null ? value.toString() : null;
    }

    public boolean isGlobalShariahFilter() {
        Property property = this.lookSettings.getProperty("global shariah filter");
        Object value = property.getValue();
        // A null value reads as false; otherwise the string form is parsed, so only "true", in any
        // letter case, gives true.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public ColumnSettings getColumnSettings() {
        return this.columnSettings;
    }

    // saves a copy with the exchange cleared, used for the defaults of new frames
    public void saveWithoutExchange(XmlNode node) {
        // Working on a copy means clearing the exchange leaves this instance unchanged; the output
        // has the same shape as saveToXML.
        FilterSettings copy = copy();
        copy.setExchange("");
        XmlNode child = new XmlNode("data");
        child.addChild(copy.lookSettings.getPropertyKind());
        copy.getColumnSettings().saveToXML(child);
        node.addChild(child);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
