package CVS.chart;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * Applies the interpolation box at once. Unchecking it changes nothing, because setInterpolated
 * acts only on true.
 */
class InterpolationListener implements CheckListener {
    final NewOverlayChartDialog dialog;

    InterpolationListener(final NewOverlayChartDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void checkPerformed(final String key, final boolean isSelected) {
        dialog.setInterpolated(isSelected);
    }
}
