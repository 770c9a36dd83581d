package CVS.chart;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * Applies the day-of-week box of the spread overlay dialog at once. Unchecking it changes
 * nothing, because applyDayOfWeek acts only on true.
 */
class DayOfWeekListener implements CheckListener {
    final OverlaySpreadChartDialog2 dialog;

    DayOfWeekListener(final OverlaySpreadChartDialog2 dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void checkPerformed(final String key, final boolean isSelected) {
        dialog.applyDayOfWeek(isSelected);
    }
}
