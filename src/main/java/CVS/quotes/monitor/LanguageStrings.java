package CVS.quotes.monitor;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Listens to every table property while the quotes monitor preferences are shown, so that a new
 * odd or even background brings the derived colours along.
 */
class LanguageStrings implements PropertyListener {

    final QuotesMonitorPreferences dialog;

    LanguageStrings(QuotesMonitorPreferences dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void propertyChanged(Property property) {
        dialog.syncColours(property);
    }
}
