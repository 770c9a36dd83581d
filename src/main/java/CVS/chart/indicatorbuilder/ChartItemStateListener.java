/*
 * Keeps the page's chart preview in daily mode while the chart radio button is selected and out of
 * it while deselected, repainting after every item event.
 */
package CVS.chart.indicatorbuilder;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

class ChartItemStateListener implements ItemListener {

    final ChartComponentPage page;

    ChartItemStateListener(ChartComponentPage page) {
        // A null page throws at construction, so the handler never has to check it.
        this.page = Objects.requireNonNull(page);
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        if (ie.getStateChange() == ItemEvent.SELECTED) {
            if (!page.colorPreview.getDailyMode()) {
                page.colorPreview.setDailyMode(true);
            }
        } else if (ie.getStateChange() == ItemEvent.DESELECTED) {
            if (page.colorPreview.getDailyMode()) {
                page.colorPreview.setDailyMode(false);
            }
        }

        page.colorPreview.repaint();
    }
    
}
