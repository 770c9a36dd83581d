/*
 * Keeps one preset editor's enabled state in step with its check box: selecting enables
 * components[index] and deselecting disables it. The panel argument is only null-checked and is
 * not kept.
 */
package CVS.orderentry.notifications;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.JComponent;

class PresetEnableListener implements ItemListener {
    /**
     * The array holds all preset editors, but this listener changes only the entry at index.
     */
    final JComponent[] components;
    final int index;

    PresetEnableListener(CustomPresetsPanel customPresetsPanel, JComponent[] jComponentArr, int i) {
        this.components = jComponentArr;
        this.index = i;
        Objects.requireNonNull(customPresetsPanel);
    }

    @Override // java.awt.event.ItemListener
    public void itemStateChanged(ItemEvent itemEvent) {
        if (ItemEvent.SELECTED == itemEvent.getStateChange()) {
            this.components[this.index].setEnabled(true);
        } else if (ItemEvent.DESELECTED == itemEvent.getStateChange()) {
            this.components[this.index].setEnabled(false);
        }
    }
}
