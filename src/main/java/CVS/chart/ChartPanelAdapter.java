/*
 * Presents a chart panel to a LayoutPanel as a ChartComponent by forwarding calls to a view host,
 * a chart model and a chart source. Release drops all three references; after that the getters
 * return null or NaN, and the cursor and refresh calls do nothing. Each method reads a field once
 * into a local, so its null check and its use see the same reference.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.awt.Component;
import java.awt.Cursor;

class ChartPanelAdapter extends LifecycleObject implements ChartComponent {
    private ComponentHost view;
    private ChartPanelModel chart;
    private ChartSource source;
    private byte mode;

    public ChartPanelAdapter(QuickChangeController owner, ComponentHost view, ChartPanelModel chart, ChartSource source, byte mode) {
        super();
        this.view = view;
        this.chart = chart;
        this.source = source;
        this.mode = mode;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        this.source = null;
        this.chart = null;
        this.view = null;
        super.release();
    }

    @Override
    public Component getComponent() {
        ComponentHost view = this.view;
        return view == null ? null : view.getComponent();
    }

    @Override
    public ComponentHost getOptions() {
        return view;
    }

    @Override
    public SeriesDescriptor getDescriptor() {
        ChartSource source = this.source;
        return source == null ? null : source.getLayoutModel();
    }

    @Override
    public void setDescriptor(SeriesDescriptor desc) {
        ChartSource source = this.source;
        if (source == null) return;
        source.setSettings(desc);
    }

    @Override
    public float getRatio() {
        ChartSource source = this.source;
        return source == null ? Float.NaN : source.getZoom();
    }

    @Override
    public void reset() {
        Component content = getComponent();
        if (content == null) return;
        // reset shows the move cursor and activate restores the default one, both on the view's
        // component. deactivate instead asks the chart model to refresh.
        Cursor moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        content.setCursor(moveCursor);
    }

    @Override
    public void activate() {
        Component content = getComponent();
        if (content == null) return;
        Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        content.setCursor(defaultCursor);
    }

    @Override
    public void deactivate() {
        ChartPanelModel chart = this.chart;
        if (chart == null) return;
        chart.refresh();
    }

    /**
     * Visible and selectable hold for mode 0 or 2, and interactive holds only for mode 1. Any
     * other mode value reports false for all three.
     */
    @Override
    public boolean isVisible() {
        return mode == 0 || mode == 2;
    }

    @Override
    public boolean isSelectable() {
        return mode == 0 || mode == 2;
    }

    @Override
    public boolean isInteractive() {
        return mode == 1;
    }

    @Override
    public ContinuationRegistry getDataSource() {
        ChartSource source = this.source;
        return source == null ? null : source.getModel();
    }
}
