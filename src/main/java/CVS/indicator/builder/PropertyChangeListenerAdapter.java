/*
 * Turns any property change into a refresh of the owning IndicatorBuilderPanel's editors,
 * whichever property changed.
 */
package CVS.indicator.builder;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class PropertyChangeListenerAdapter implements PropertyListener {
    //-------------------------------------------------------------------------
    final IndicatorBuilderPanel panel;

    //-------------------------------------------------------------------------
    PropertyChangeListenerAdapter(IndicatorBuilderPanel owner) {
        panel = Objects.requireNonNull(owner);
    }

    //-------------------------------------------------------------------------
    // implement interface PropertyListener


    public void propertyChanged(Property p) {
        panel.refreshEditors();
    }
}
