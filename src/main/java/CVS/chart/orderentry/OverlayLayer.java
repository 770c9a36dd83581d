/*
 * Hosts up to two chart overlays, a positions renderer and a profit/loss lines renderer, and
 * forwards painting, mouse input, refresh and value-range queries to them. Both are built by
 * rebuildRenderers, which does nothing until view, host, style and the order-entry source are all
 * non-null, so nothing is built until setStyle supplies a style. Each rebuild releases the current
 * renderers and then picks a legacy or modern implementation for each from the chart's order-entry
 * settings. After release the renderer fields are null, so painting, input and refresh become
 * no-ops and the bounds become NaN.
 */
package CVS.chart.orderentry;

import CVS.chart.AbstractChartComponent;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.chart.positions.PLLinesDisplayer;
import CVS.chart.positions.PositionsDisplayer;
import CVS.chart.order.LinesLayer;
import CVS.chart.order.PositionsLayer;

import java.awt.Graphics;

public class OverlayLayer extends AbstractChartComponent {
    /**
     * These references are cleared on release, which is what makes a later rebuildRenderers call
     * return early.
     */
    private ChartLayoutHost host;
    private ChartSettings2 view;
    private OrderEntryDataSource settings;
    private DataSource2 style;

    private Widget primaryRenderer;
    private Sprite secondaryRenderer;

    public OverlayLayer(ChartLayoutHost host, ChartSettings2 view, OrderEntryDataSource settings) {
        super(host, view);

        this.host = host;
        this.view = view;
        this.settings = settings;
        // Starting with no style means the renderers cannot exist until setStyle is called.
        this.style = null;

        // Because style is still null, the rebuild inside setTheme returns at once here and no
        // renderer is attached yet.
        setTheme(view);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        // Child renderers are released and dropped before this component's own state is cleared
        // and super.release runs.
        if (primaryRenderer != null) {
            primaryRenderer.release();
            primaryRenderer = null;
        }
        if (secondaryRenderer != null) {
            secondaryRenderer.release();
            secondaryRenderer = null;
        }

        host = null;
        view = null;
        settings = null;
        style = null;

        super.release();
    }

    @Override
    public void onTheme(ChartSettings2 c) {
        if (isReleased2()) {
            return;
        }

        super.onTheme(c);

        // Reads the field into a local before the null check and detaches each renderer from the
        // given settings.
        Widget displayer = primaryRenderer;
        if (displayer != null) {
            displayer.detach(c);
        }

        Sprite linesDisplayer2 = secondaryRenderer;
        if (linesDisplayer2 != null) {
            linesDisplayer2.detach(c);
        }
    }

    @Override
    public void setTheme(ChartSettings2 c) {
        if (isReleased2()) {
            return;
        }

        super.setTheme(c);

        // The rebuild runs before attaching, so the freshly created renderers, not the released
        // ones, are attached to c.
        rebuildRenderers();

        Widget displayer = primaryRenderer;
        if (displayer != null) {
            displayer.attach(c);
        }

        Sprite linesDisplayer2 = secondaryRenderer;
        if (linesDisplayer2 != null) {
            linesDisplayer2.attach(c);
        }
    }

    public void setStyle(DataSource2 style) {
        if (isReleased2()) {
            return;
        }

        this.style = style;

        // Renderers rebuilt here are not passed to attach; only setTheme does that.
        rebuildRenderers();
    }

    private void rebuildRenderers() {
        ChartSettings2  view = this.view;
        ChartLayoutHost host = this.host;
        DataSource2     style = this.style;
        OrderEntryDataSource settings = this.settings;

        // If any dependency is missing, the existing renderers are kept as they are, with nothing
        // released or created.
        if (view == null || host == null || style == null || settings == null) {
            return;
        }

        // Old renderers are released first so that at most one of each kind exists after the
        // rebuild.
        if (primaryRenderer != null) {
            primaryRenderer.release();
            primaryRenderer = null;
        }
        if (secondaryRenderer != null) {
            secondaryRenderer.release();
            secondaryRenderer = null;
        }

        // If a display flag is off, or its style is neither LEGACY nor a MODERN style that has
        // colors, that slot stays null.
        ChartPluginSettings oapSettings = view.getOrderEntrySettings();

        // positions
        if (oapSettings.isShowPositions()) {
            PresentationStyle displayMode = oapSettings.getPositionsStyle();

            if (displayMode == PresentationStyle.LEGACY) {
                primaryRenderer = new PositionsDisplayer(host, view, settings, style);
            }
            else
            // The modern renderers need the chart's own quote source, which a spread chart has not.
            if (displayMode == PresentationStyle.MODERN && style.getColors() != null) {
                primaryRenderer = new PositionsLayer(host, view, settings, style);
            }
        }

        // lines
        if (oapSettings.isShowProfitLossLine()) {
            PresentationStyle displayMode = oapSettings.getPlLinesStyle();

            if (displayMode == PresentationStyle.LEGACY) {
                secondaryRenderer = new PLLinesDisplayer(host, view, settings, style);
            }
            else
            if (displayMode == PresentationStyle.MODERN && style.getColors() != null) {
                secondaryRenderer = new LinesLayer(host, view, settings, style);
            }
        }
    }

    @Override
    public void paint(Graphics g, InteractionMode z) {
        if (isReleased2()) {
            return;
        }

        // Lines are painted first, so positions are drawn on top of them.
        Sprite linesDisplayer2 = secondaryRenderer;
        if (linesDisplayer2 != null) {
            linesDisplayer2.paint(g, z);
        }
        Widget displayer = primaryRenderer;
        if (displayer != null) {
            displayer.paint(g, z);
        }
    }

    public void draw(Graphics g) {
        if (isReleased2()) {
            return;
        }

        Sprite linesDisplayer2 = secondaryRenderer;
        if (linesDisplayer2 != null) {
            linesDisplayer2.draw(g);
        }
        Widget displayer = primaryRenderer;
        if (displayer != null) {
            displayer.draw(g);
        }
    }

    @Override
    public boolean handlePress(int x, int y) {
        if (isReleased2()) {
            return false;
        }

        boolean processed = false;

        // Presses reach only the positions renderer, never the lines renderer, and fall back to
        // super when not consumed.
        Widget displayer = primaryRenderer;
        if (displayer != null) {
            processed = displayer.handleMousePress(x, y);
        }
        if (processed == false) {
            processed = super.handlePress(x, y);
        }

        return processed;
    }

    @Override
    public boolean handleHover(int x, int y) {
        if (isReleased2()) {
            return false;
        }

        boolean processed = false;

        // Hover tries positions, then lines, then super, and stops at the first handler that
        // returns true.
        Widget displayer = primaryRenderer;
        if (displayer != null) {
            processed = displayer.handleMouseMove(x, y);
        }

        Sprite linesDisplayer2 = secondaryRenderer;
        if (processed == false && linesDisplayer2 != null) {
            processed = linesDisplayer2.handleMouseMove(x, y);
        }
        if (processed == false) {
            processed = super.handleHover(x, y);
        }

        return processed;
    }

    public void refresh() {
        if (isReleased2()) {
            return;
        }

        // Only the positions renderer is updated, and the lines renderer is left as is.
        Widget displayer = primaryRenderer;
        if (displayer != null) {
            displayer.update();
        }
    }

    /**
     * Returns NaN when there is no positions renderer, for example when positions are hidden or
     * after release.
     */
    public double getLowerBound() {
        Widget displayer = primaryRenderer;
        if (displayer != null) {
            return displayer.getMinValue();
        }

        return Double.NaN;
    }

    public double getUpperBound() {
        Widget displayer = primaryRenderer;
        if (displayer != null) {
            return displayer.getMaxValue();
        }

        return Double.NaN;
    }
}
