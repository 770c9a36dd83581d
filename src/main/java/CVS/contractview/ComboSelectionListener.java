package CVS.contractview;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Tells the aggregation panel's listeners the book mode of the item chosen in its combo; popup
 * and edit events are ignored.
 */
class ComboSelectionListener implements ValueListener
{
    final AggregationPanel panel;

    ComboSelectionListener(AggregationPanel panel)
    {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void putObject(String name, Object value)
    {
        if (value instanceof AggregationItem)
            panel.notifyListeners(((AggregationItem) value).getAggregation());
    }

    @Override
    public void putString(String name, String value)
    {
    }

    @Override
    public void putBoolean(String name, boolean value)
    {
    }
}
