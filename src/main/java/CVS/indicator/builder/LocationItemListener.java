/*
 * Keeps the preview panel's daily mode in step with the chart radio button. Selecting the button
 * turns daily mode on and deselecting it turns it off. The preview and the dialog are then
 * repainted.
 */
package CVS.indicator.builder;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

class LocationItemListener implements ItemListener {
    final IndicatorDialog dialog;

    LocationItemListener(IndicatorDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            // The mode is set only when it differs from the current one.
            if (!this.dialog.studyAreaPanel.getDailyMode()) {
                this.dialog.studyAreaPanel.setDailyMode(true);
            }
        } else if (event.getStateChange() == ItemEvent.DESELECTED && this.dialog.studyAreaPanel.getDailyMode()) {
            this.dialog.studyAreaPanel.setDailyMode(false);
        }

        // Both repaints run on every event, even when the mode did not change.
        this.dialog.studyAreaPanel.repaint();
        this.dialog.repaint();
    }
}
