/*
 * Chart info panel whose value label takes the color of the model's highlighted slice, or black
 * when none is highlighted. The empty colorValueLabel override leaves coloring to createLabels.
 */
package CVS.q.k.f.legend;

import CVS.ComponentsV2.chart.ChartInfoPanel;
import CVS.ComponentsV2.chart.ColorRule;
import CVS.ComponentsV2.chart.PieChart2;

import java.awt.Color;
import java.util.Objects;

class SliceTitle
extends ChartInfoPanel {
    final AllocationPanel owner;

    public SliceTitle(AllocationPanel owner, PieChart2 chart) {
        super(chart);
        this.owner = Objects.requireNonNull(owner);
    }

    final void createLabels() {
        ColorRule slice = owner.model.getHighlightedSlice();
        Color color = slice == null?Color.BLACK:slice.getColor();
        getValueLabel().setForeground(color);
    }

    @Override
    protected void colorValueLabel(double d) {
    }

}
