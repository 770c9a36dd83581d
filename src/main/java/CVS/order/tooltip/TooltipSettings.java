/*
 * Holds tooltip appearance options in a property container built with defaults: orange background,
 * black foreground, transparency 70 within 0 to 100, and a price-decimal flag. The typed getters
 * return null or 0 when a key is missing or its value has the wrong type. The setters ignore
 * unknown keys and call the inherited restart after a change. Themes move as an XmlNode through
 * getTheme and setTheme, which copyFrom and clone build on.
 */
package CVS.order.tooltip;

import CVS.TimedObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;

import java.awt.Color;

public class TooltipSettings extends TimedObject
{
    private PropertyContainer settings;

    public TooltipSettings()
    {
        settings = createDefaults();
    }

    @Override
    public void release()
    {
        if(isReleased2())
        {
            return;
        } else
        {
            super.release();
            return;
        }
    }

    public PropertyContainer getSettings()
    {
        return settings;
    }

    private PropertyContainer createDefaults()
    {
        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyGroup group = new PropertyGroup();
        PropertyVisitor visitor = group.getChangeListener();
        // Each property is passed through the group's change listener to register it in the
        // group's model.
        visitor.visit(factory.colorProperty("Tooltip BG", Color.ORANGE));
        visitor.visit(factory.colorProperty("Tooltip FG", Color.BLACK));
        visitor.visit(factory.intProperty("Tooltips Transp", 70, 0, 100));
        visitor.visit(factory.boolProperty("useDecimalsForPriceRepresentation", false));
        return group.getModel();
    }

    public Color getColor(String key)
    {
        Property property = settings.getProperty(key);
        if(property == null)
            return null;
        try
        {
            // A value of another type throws a ClassCastException, which the catch turns into
            // null.
            return (Color)property.getValue();
        }
        catch(Throwable tr)
        {
            return null;
        }
    }

    public int getInt(String key)
    {
        Property property = settings.getProperty(key);
        if(property == null)
            return 0;
        try
        {
            return ((Integer)property.getValue()).intValue();
        }
        catch(Throwable tr)
        {
            return 0;
        }
    }

    public void setInt(String key, int value)
    {
        Property property = settings.getProperty(key);
        if(property == null)
            return;
        // Unlike setColor, any exception from setValue is passed on to the caller and restart is
        // skipped.
        property.setValue(Integer.valueOf(value));
        restart();
    }

    public void setColor(String key, Color value)
    {
        Property property = settings.getProperty(key);
        if(property == null)
            return;
        try
        {
            property.setValue(value);
        }
        catch(Throwable tr) { }
        // restart runs even when setValue failed.
        restart();
    }

    public void setTheme(XmlNode node)
    {
        settings.setPropertyKind(node);
        restart();
    }

    public XmlNode getTheme()
    {
        return settings.getPropertyKind();
    }

    public void copyFrom(TooltipSettings other)
    {
        setTheme(other.getTheme());
    }

    @Override
    public Object clone()
    {
        // The copy starts from defaults and then takes this instance's theme node.
        TooltipSettings settings = new TooltipSettings();
        settings.copyFrom(this);
        return settings;
    }
}
