/*
 * Keeps a label and a target component enabled when a checkbox is selected and disabled otherwise,
 * re-checking on each item change of that checkbox. detach removes the listener and clears the
 * checkbox reference. After that, updateEnabled and further detach calls do nothing.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.CVSCheckBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

final class LevelEnabler implements ItemListener {
    private CVSCheckBox checkBox;
    private final JComponent label;
    private final JComponent target;

    LevelEnabler(CVSCheckBox checkBox, JComponent label, JComponent target) {
        this.checkBox = checkBox;
        this.label = label;
        this.target = target;
    }

    void updateEnabled() {
        if (checkBox == null) {
            return;
        }
        boolean enabled = checkBox.isSelected();
        label.setEnabled(enabled);
        target.setEnabled(enabled);
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        updateEnabled();
    }

    /** Removes this listener from the checkbox. */
    void detach() {
        if (checkBox != null) {
            checkBox.removeItemListener(this);
            checkBox = null;
        }
    }
}
