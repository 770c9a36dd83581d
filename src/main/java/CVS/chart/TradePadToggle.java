/*
 * Toggle row for the trading pad. Clicking calls toggleTradePad; refresh reads the Trading
 * maximized property from the order-entry trading pad settings, shows it and binds the field
 * listener to it.
 */
package CVS.chart;

import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.util.ErrorReporter;

import javax.swing.JComponent;

class TradePadToggle extends FieldRowPanel
{
    public TradePadToggle(ChartOperations model, JComponent view)
    {
        super(model, view);
    }

    @Override
    protected String getFieldName()
    {
        return "Trade Pad Toggle";
    }

    @Override
    protected String getDisplayFormat()
    {
        return Messages.getMessage("Charts", "tradePad");
    }

    @Override
    protected void beginUpdate()
    {
        model.toggleTradePad();
    }

    public void refresh(ChartSettings2 settings)
    {
        if (settings == null)
        {
            return;
        }
        Property property = settings.getOrderEntrySettings().getTradingPad().getSettings().getProperty("Trading maximized");

        // Without that property nothing is shown or bound.
        if (property != null)
        {
            applyPreference(property);
            fieldListener.bind(property);
        }   
    }

    @Override
    protected void applyPreference(Property property)
    {
        if (property == null)
        {
            return;
        }
        // Unlike the tools pad toggle, any property name is accepted; a null or non-Boolean value
        // is reported with the property's name instead of thrown.
        try {
            boolean toggleOn = (Boolean) property.getValue();

            if (textField.isSelected() !=  toggleOn)
            {
                textField.setSelected(toggleOn);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "eventTogglePropertyChanged - "
                                      + property.getName());
        }
    }
}
