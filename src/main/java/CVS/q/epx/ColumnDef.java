package CVS.q.epx;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Observes the edited colour and font properties while the settings popup is shown and hands
 * each change to the panel, which keeps the derived colours and the preview in step.
 */
class ColumnDef implements PropertyListener
{
    final ColorSettingsPanel owner;

    ColumnDef(ColorSettingsPanel owner){
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void propertyChanged(Property property)
    {
        owner.applyPropertyChange(property);
    }
}
