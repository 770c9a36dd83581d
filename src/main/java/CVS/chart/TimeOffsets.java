package CVS.chart;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * Applies the interpolation box of the spread overlay dialog at once. Unchecking it changes
 * nothing, because applyInterpolation acts only on true.
 */
class TimeOffsets implements CheckListener {
    final OverlaySpreadChartDialog2 dialog;

    TimeOffsets(final OverlaySpreadChartDialog2 dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void checkPerformed(final String key, final boolean isSelected) {
        dialog.applyInterpolation(isSelected);
    }
}
