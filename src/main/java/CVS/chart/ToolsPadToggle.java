/*
 * Toggle row for the chart tools pad. Clicking calls toggleToolsPad on the model; refresh reads
 * the Enable Chart Tools Tool Pad property from the settings, shows its value and binds the field
 * listener to it.
 */
package CVS.chart;

import CVS.i18n.Messages;
import CVS.properties.Property;

import javax.swing.JComponent;

class ToolsPadToggle extends FieldRowPanel
{
    public ToolsPadToggle(ChartOperations model, JComponent view)
    {
        super(model, view);
    }

    @Override
    protected String getFieldName()
    {
        return "Tools Pad Toggle";
    }

    @Override
    protected String getDisplayFormat()
    {
        return Messages.getMessage("Charts", "primitives_pad_title");
    }

    @Override
    protected void beginUpdate()
    {
        model.toggleToolsPad();
    }

    public void refresh(ChartSettings2 settings)
    {
        if (settings == null)
        {
            // Null settings leave the toggle and its binding as they were.
            return;
        }
        // The toggle is set from the property first, then the field listener is bound to it so later changes reach the toggle.
        Property property = settings.getChartToolsPadSettings().getProperty("Enable Chart Tools Tool Pad");
        applyPreference(property);
        fieldListener.bind(property);
    }

    @Override
    protected void applyPreference(Property property)
    {
        String propertyName = property.getName();

        boolean toggleOn = false;

        // Any other property name turns the toggle off; a null value for this property throws when
        // unboxed.
        if ("Enable Chart Tools Tool Pad".equals(propertyName))
        {
            toggleOn = (Boolean) property.getValue();
        }
        // The toggle is set only when its state differs from the property.
        if (textField.isSelected() !=  toggleOn)
        {
            textField.setSelected(toggleOn);
        }
    }
}
