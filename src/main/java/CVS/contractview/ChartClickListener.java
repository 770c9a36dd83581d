/*
 * Makes a left click on a PriceChartPanel call its applyInstrument method; clicks with any other
 * mouse button are ignored.
 */
package CVS.contractview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class ChartClickListener extends MouseAdapter {

    final PriceChartPanel chart;

    ChartClickListener(PriceChartPanel chart) {
        super();
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            chart.applyInstrument();
        }
    }
}
