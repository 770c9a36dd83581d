/*
 * Property listener that refreshes its OrderEntrySettings owner on any property change. Changes
 * that arrive before the owner's optionsLoaded flag is set are ignored.
 */
package CVS.orderentry;

import CVS.properties.PropertyListener;
import CVS.properties.Property;

import java.util.Objects;

class CachedFont implements PropertyListener
{
    final OrderEntrySettings owner;
    CachedFont(OrderEntrySettings owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    public void propertyChanged(Property p)
    {
        if (!this.owner.optionsLoaded)
        {
            // options are not loaded yet
            return;
        }

        this.owner.refresh();
    }
}
