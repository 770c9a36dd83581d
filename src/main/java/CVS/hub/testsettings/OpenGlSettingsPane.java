/*
 * Wraps an OpenGlOptionsPane bound to the object returned by MacOSSettings copySettings, with this
 * pane as the buttons' listener, so choices are written to that object through getSetting.
 */
package CVS.hub.testsettings;

import CVS.settings.MacOSSettings;
import CVS.settings.OSSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;

/** Pane showing the OpenGL options of a copy of the macOS settings. */
@SuppressWarnings("serial")
public class OpenGlSettingsPane extends OpenGlPane {

    private final MacOSSettings setting = MacOSSettings.getInstance().copySettings();
    /**
     * Field initializers run in declaration order, so setting already exists when the options pane
     * is built with it.
     */
    private final OpenGlOptionsPane optionsPanel = new OpenGlOptionsPane(setting, this);

    public OpenGlSettingsPane() {
        initLayout();
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        optionsPanel.dispose();
        super.dispose();
    }

    private void initLayout() {
        setLayout(new GridBagLayout());

        final GridBagConstraints c = new GridBagConstraints();
        // With both weights at 1 and a NORTHWEST anchor, the options stay in the top-left corner
        // however large the pane grows.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        c.weighty = 1;

        add(optionsPanel, c);
    }

    @Override
    public OSSettings getSetting() {
        return setting;
    }

}
