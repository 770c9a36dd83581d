package CVS.chart;

import CVS.LifecycleObject;

import java.awt.Component;
import java.util.Objects;

/**
 * Host of the popup that lists the resolutions a group does not show yet. Picking one adds that
 * resolution to the group, selects the chart built with it and closes the popup.
 */
class ResolutionListener extends LifecycleObject implements ChartHost3 {
    private ResolutionPanel2 panel;
    private ResolutionHost host;

    ResolutionListener(ResolutionPanel2 panel, ResolutionHost host) {
        this.panel = Objects.requireNonNull(panel);
        this.host = Objects.requireNonNull(host);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        panel = null;
        host = null;
        super.release();
    }

    @Override
    public Component getComponent() {
        return host == null ? null : host.getComponent();
    }

    @Override
    public SeriesDescriptor getSelection() {
        return host == null ? null : host.getModel();
    }

    @Override
    public ContinuationRegistry getConfig() {
        return host == null ? null : host.getPalette();
    }

    @Override
    public void setSelection(SeriesDescriptor selection) {
        ResolutionHost h = host;
        ResolutionPanel2 p = panel;
        if (h == null || selection == null) {
            return;
        }
        NamedItem resolution = selection.getInstrument();
        if (resolution != null) {
            h.addResolution(resolution);
        }
        h.setModel(selection);
        // Closing releases this listener, so it runs last.
        if (p != null) {
            p.closePopup();
        }
        h.relayout();
    }

    @Override
    public float getScale() {
        return host == null ? 1.0f : host.getScale();
    }

    @Override
    public void refresh() {
        if (host != null) {
            host.refresh();
        }
    }

    @Override
    public void addItem(ChartTooltip2 tooltip) {
        if (host != null) {
            host.addListener(tooltip);
        }
    }

    @Override
    public void removeItem(ChartTooltip2 tooltip) {
        if (host != null) {
            host.removeListener(tooltip);
        }
    }
}
