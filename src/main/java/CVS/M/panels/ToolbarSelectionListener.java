/*
 * Reacts to the toolbar icon radio buttons of a GeneralSettingsPanel: choosing a button other than
 * the one recorded as selected shows the restart warning and records the new button, so clicking
 * the current one again does nothing.
 */
package CVS.M.panels;

import CVS.ComponentsV2.RadioButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class ToolbarSelectionListener implements ActionListener {
    final GeneralSettingsPanel owner;

    ToolbarSelectionListener(GeneralSettingsPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final RadioButton rb = (RadioButton)e.getSource();
        if (rb != owner.selectedIconsButton) {
            owner.showRestartWarning();
            owner.selectedIconsButton = rb;
        }
    }
}
