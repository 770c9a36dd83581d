/*
 * Adapts a ChartViewHost to the tooltip host interface: zoom comes from the host scale, and
 * tooltips are added or removed as host labels. These calls work only before release, which clears
 * the host.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.util.Objects;

class HostHolder extends LifecycleObject implements TooltipHost2 {
    private ChartViewHost host;

    public HostHolder(SlotContainer slotContainer, ChartViewHost host) {
        Objects.requireNonNull(slotContainer);
        this.host = host;
    }

    @Override
    public void release() {
        if (this.isReleased2()) return;
        this.host = null;
        super.release();
    }

    @Override
    public float getZoom() {
        return this.host.getScale();
    }

    @Override
    public void addTooltip(ChartTooltip2 tooltip) {
        this.host.addLabel(tooltip);
    }

    @Override
    public void removeTooltip(ChartTooltip2 tooltip) {
        this.host.removeLabel(tooltip);
    }
}
