package CVS.enlt;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * While the settings popup shows, a changed table property updates the colours derived from it.
 */
class ActivationPanel implements PropertyListener {

    final AccountRiskMonitorSettingsPanel panel;

    ActivationPanel(AccountRiskMonitorSettingsPanel panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void propertyChanged(Property property) {
        panel.applyColorChange(property);
    }
}
