/*
 * Relays every property change to the preferences dialog by passing the changed property's name as
 * a command string, so the dialog handles property names through the same onCommand path as button
 * commands.
 */
package CVS.quotes.monitor;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Forwards property changes to the dialog as commands.
 *
 *
 */
class OverridePropertyListener implements PropertyListener {

    final QuotesMonitorPreferences dialog;

    OverridePropertyListener(QuotesMonitorPreferences dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void propertyChanged(Property property) {
        dialog.onCommand(property.getName());
    }

}
