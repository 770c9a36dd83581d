package CVS.extension;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Listener of the "Enable Extensions API" preference: the launch is validated again when it changes
 */
class Calendar2 implements PropertyListener {

    /**
     * The panel reference
     */
    final ExtensionPanel2 panel;

    Calendar2(final ExtensionPanel2 panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void propertyChanged(final Property property) {
        this.panel.validateLaunch(false);
    }
}
