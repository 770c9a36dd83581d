package CVS.contractview;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Passes changes of a data page setting (the row insets) to its DataPageSettingsPanel.
 */
class SettingsChangeListener implements PropertyListener {
    final DataPageSettingsPanel panel;

    SettingsChangeListener(DataPageSettingsPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void propertyChanged(Property property) {
        panel.onSettingChanged(property);
    }
}
