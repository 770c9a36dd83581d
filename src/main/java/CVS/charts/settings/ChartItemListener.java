package CVS.charts.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Applies the chart type chosen in the settings panel's type box to its resolution and unit.
 */
class ChartItemListener implements ItemListener {
    final ChartSettingsPanel owner;

    ChartItemListener(ChartSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Only the newly selected option is applied; the deselection of the old one is ignored.
        if (e.getStateChange() == ItemEvent.SELECTED && e.getItem() instanceof ChartOption) {
            owner.applyChartType(((ChartOption) e.getItem()).getKey());
        }
    }
}
