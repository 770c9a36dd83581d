/*
 * Template change listener that reloads the dialog's template list with the current template names
 * and then repaints the dialog.
 */
package CVS.chart;

import java.util.Objects;

class IndicatorListRefresher implements TemplateChangeListener {
    final OverlaySpreadChartDialog dialog;

    IndicatorListRefresher(OverlaySpreadChartDialog dialog) {
         Objects.requireNonNull(dialog);
         this.dialog = dialog;
    }

    @Override
    public void onChanged() {
        this.dialog.templateList.setListData(this.dialog.templateNames());
        this.dialog.repaint();
    }
}
