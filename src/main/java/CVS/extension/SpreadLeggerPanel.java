package CVS.extension;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Listener of the extension type combo box: the java version row is shown only for java
 * extensions and the launch is validated again
 */
class SpreadLeggerPanel implements ValueListener {

    /**
     * The panel reference
     */
    final ExtensionPanel2 panel;

    SpreadLeggerPanel(final ExtensionPanel2 panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void putObject(final String name, final Object value) {
        this.panel.setJavaVersionVisible(value == ExtensionType.JAVA);
        this.panel.validateLaunch(false);
    }

    @Override
    public void putString(final String name, final String value) {
        // Only the selected item is followed
    }

    @Override
    public void putBoolean(final String name, final boolean value) {
        // Only the selected item is followed
    }
}
