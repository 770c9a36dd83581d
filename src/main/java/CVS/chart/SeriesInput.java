/*
 * Holds a named study input with its value type and two boolean properties, Visible and Show
 * value, both created fresh per input and starting true.
 */
package CVS.chart;

import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;

public class SeriesInput
{
    private Property visibleProperty;
    private Property showValueProperty;
    /**
     * Package-private so StudyDefinition.findInput can compare it directly.
     */
    String name;
    private PropertyContainer type;
    public SeriesInput(StudyDefinition owner, String name, PropertyContainer type)
    {
        this.name = name;
        this.type = type;
        visibleProperty = PropertyFactory.getInstance().boolProperty("Visible",true);
        showValueProperty = PropertyFactory.getInstance().boolProperty("Show value",true);
    }
    public String getName()
    {
        return name;
    }
    public PropertyContainer getType()
    {
        return type;
    }
    public void setVisible(boolean newValue)
    {
        // Changing visibility leaves Show value as it is; only later setShowValue calls are forced
        // to false while the input is hidden.
        visibleProperty.setValue(Boolean.valueOf(newValue));
    }
    public boolean isVisible()
    {
        return ((Boolean)visibleProperty.getValue()).booleanValue();
    }
    public Property getVisibleProperty()
    {
        return visibleProperty;
    }
    public void setShowValue(boolean newValue)
    {
        // A hidden input never shows its value
        newValue = isVisible()?newValue:false;
        showValueProperty.setValue(Boolean.valueOf(newValue));
    }
    public boolean isShowValue()
    {
        return ((Boolean)showValueProperty.getValue()).booleanValue();
    }
    public Property getShowValueProperty()
    {
        return showValueProperty;
    }
}
