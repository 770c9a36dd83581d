/*
 * Forwards day-of-week checkbox toggles to the dialog's applyDayOfWeek, which acts only on a true
 * value, so unchecking changes no setting.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class SyncCheckListener2 implements CheckListener {
    final NewOverlayChartDialog dialog;

    SyncCheckListener2(final NewOverlayChartDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void checkPerformed(final String key, final boolean isSelected) {
        dialog.applyDayOfWeek(isSelected);
    }
}
