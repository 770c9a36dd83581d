package CVS.blocktrades;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Watches the color properties edited in the preferences panel, so a changed row background
 * adjusts the other row colors and the grid color.
 */
class ActivationPanel implements PropertyListener {
    final BlockTradesPanel panel;

    ActivationPanel(final BlockTradesPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void propertyChanged(Property property) {
        panel.applyColorProperty(property);
    }
}
