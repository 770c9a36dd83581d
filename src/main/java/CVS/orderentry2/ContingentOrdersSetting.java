/*
 * Keeps an on/off flag for contingent orders that follows the "Enable contingent orders" value in
 * the order entry settings. The instance comes from a lazily filled holder; its constructor
 * registers a listener and reads the first value, and updateEnabled refreshes the flag whenever
 * the listener reports a change. unregisterListener detaches the listener when the holder disposes
 * the instance.
 */
package CVS.orderentry2;

import CVS.properties.Property;
import CVS.orderentry.OrderEntrySettings;
import CVS.util.ErrorReporter;

public class ContingentOrdersSetting
{
    private static ContingentOrdersSettingHolder holder;
    private boolean enabled;
    private ContingentOrdersListener listener;

    public static ContingentOrdersSetting getInstance()
    {
        return (ContingentOrdersSetting) holder.getOrCreate();
    }

    static
    {
        holder = new ContingentOrdersSettingHolder();
    }

    ContingentOrdersSetting()
    {
        listener = new ContingentOrdersListener(this);
        OrderEntrySettings.getInstance().getSettings().addChangeListener(listener);
        // The setting must hold a Boolean; a missing value or another type throws here, inside the
        // constructor.
        enabled = ((Boolean)OrderEntrySettings.getInstance()
            .getValue("Enable contingent orders")).booleanValue();
    }

    final void unregisterListener()
    {
        if (listener != null)
        {
            OrderEntrySettings.getInstance().getSettings()
                .removeChangeListener(listener);
            listener = null;
        }
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    final void updateEnabled(Property property)
    {
        try
        {
            // retrieves value matching the event property
            Boolean val = (Boolean)OrderEntrySettings.getInstance().getValue(
                property.getName());

            if (val.booleanValue() != enabled)
            {
                enabled = val.booleanValue();
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(),
                "Contigent Enabled Property Monitor - event property changed");
        }
    }

}
