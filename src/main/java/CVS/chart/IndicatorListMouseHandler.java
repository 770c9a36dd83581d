/*
 * Mouse handler that treats a click count of exactly two as the Add Indicator command on the
 * dialog.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class IndicatorListMouseHandler extends MouseListenerAdapter {
    final IndicatorsDialog dialog;

    IndicatorListMouseHandler(IndicatorsDialog dialog) {
         Objects.requireNonNull(dialog);
         this.dialog = dialog;
    }

    @Override
    public void handleClicked(MouseEvent event) {
        if (event.getClickCount() == 2) {
            this.dialog.onCommand("Add Indicator");
        }
    }
}
