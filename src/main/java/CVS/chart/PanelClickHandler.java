/*
 * Mouse handler that reloads the dialog's templates on every mouse press, whatever the button or
 * position.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class PanelClickHandler extends MouseListenerAdapter {
    final OverlaySpreadChartDialog dialog;

    PanelClickHandler(OverlaySpreadChartDialog dialog) {
         Objects.requireNonNull(dialog);
         this.dialog = dialog;
    }

    @Override
    public void handlePressed(MouseEvent event) {
        this.dialog.refreshTemplates();
    }
}
