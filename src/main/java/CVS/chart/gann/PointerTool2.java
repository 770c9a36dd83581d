/*
 * Declares the drag, hover-reset, render, layout and selection hooks that pointer tools implement.
 * moveTo forwards to dragTo except when getMode() returns 2.
 */
package CVS.chart.gann;

import CVS.chart.CharMapper;
import CVS.charts.primitives.ChartContainer;
import CVS.order.tooltip.TooltipSettings;

public abstract class PointerTool2 extends AbstractPrimitive {
    public PointerTool2(String id, ChartContainer owner) {
        super(id, owner);
    }

    public abstract void dragTo(int x, double y, double y2);

    public abstract void resetHover();

    public abstract void render(TooltipSettings tooltipSettings, CharMapper dataSource2);

    public abstract void refreshLayout();

    public abstract void setSelected(boolean z);

    public void moveTo(int x, double x2, double y) {
        if (getMode() != 2) {
            dragTo(x, x2, y);
        }
    }
}
