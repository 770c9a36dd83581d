/*
 * Routes string commands from the extension's UI components to the matching ExtensionPanel2 method
 * by exact, case-sensitive comparison; a command that matches none of the four names does nothing.
 */
package CVS.extension;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Action listener for the extension
 */
class ExtensionActionListener implements StringActionListener {

    /**
     * The panel reference
     */
    final ExtensionPanel2 panel;

    /**
     * Constructor
     *
     * @param panel the panel
     */
    ExtensionActionListener(final ExtensionPanel2 panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(final String command) {
        // A null command throws NullPointerException here, because equals is invoked on the
        // argument rather than on the constant.
        if (command.equals("File Chooser")) {
            this.panel.chooseFile();

        } else if (command.equals("Start in")) {
            this.panel.chooseFolder();

        } else if (command.equals("Launch")) {
            this.panel.onLaunchClicked();

        } else if (command.equals("Settings")) {
            this.panel.notifyHost();
        }
    }

}
