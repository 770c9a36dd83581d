/*
 * Swing action that calls editOverlaySync on the chart with a null name; the String cast selects
 * that overload.
 */
package CVS.chart;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class ResetAction extends AbstractAction {

    final ChartContainer chart;

    ResetAction(ChartContainer chart, String name) {
        super(name);
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        chart.editOverlaySync((String) null);
    }
}
