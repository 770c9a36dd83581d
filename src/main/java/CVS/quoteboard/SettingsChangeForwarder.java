package CVS.quoteboard;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Passes a change of any board setting on to the model's listeners.
 */
class SettingsChangeForwarder implements PropertyListener {

    final QuoteBoardModel model;

    SettingsChangeForwarder(QuoteBoardModel model) {
        this.model = Objects.requireNonNull(model);
    }

    @Override
    public void propertyChanged(Property property) {
        model.firePropertyChanged(property);
    }
}
