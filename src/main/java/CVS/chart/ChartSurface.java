/*
 * Paints a chart background panel and keeps a list of Resettable listeners that fireChanged resets
 * one by one. The fill colour, grid flag, active flag and interaction mode are plain settable
 * state. Only the mode affects painting here, choosing a fixed background colour in selection
 * mode. Dispose clears the state once, and canClose reports true only after that.
 */
package CVS.chart;

import app.chart.popup.ChartColors;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;

public class ChartSurface extends ComponentPanel implements Refreshable
{
    private InteractionMode chartMode;
    private Color fillColor = Color.BLACK;
    private boolean active;
    private boolean gridVisible = true;
    private ObjectList listeners;
    /**
     * Set by dispose; it makes later dispose calls no-ops and is what canClose reports.
     */
    private boolean disposed;

    public ChartSurface() {
        this.active = true;
        this.chartMode = InteractionMode.DEFAULT;
        this.listeners = new ObjectList(1);

    }

    @Override
    public void dispose()
    {
        if (this.disposed) {
            return;
        }
        this.chartMode = null;
        this.fillColor = null;
        this.disposed = true;
        this.listeners.release();
    }

    @Override
    public boolean canClose() {
        return this.disposed;
    }

    public void setFillColor(Color newFillColor)
    {
        this.fillColor = newFillColor;
    }

    public Color getFillColor() {
        return this.fillColor;
    }

    protected InteractionMode getChartMode() {
        return this.chartMode;
    }

    protected void setChartMode(InteractionMode newActionMode) {
        this.chartMode = newActionMode;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean val) {
        this.active = val;
    }

    public boolean isGridVisible() {
        return this.gridVisible;
    }

    public void setGridVisible(boolean visible)
    {
        this.gridVisible = visible;
    }

    public void addListener(Resettable listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Resettable listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * Each reset runs in its own try, so an exception from one listener is reported and the
     * remaining listeners are still reset.
     */
    private void notifyListeners() {
        for (int i = 0; i < this.listeners.size(); i++) {
            Resettable listener = (Resettable)this.listeners.get(i);
            try {
                listener.reset();
            } catch (Exception ex) {
                ErrorReporter.report(ex, getClass(), "Modules/Charts/Surface - surfaceChanged");
            }
        }
    }

    public void fireChanged()
    {
        notifyListeners();
    }

    @Override
    public void paintComponent(Graphics g)
    {
        // Selection mode always paints the shared background colour; any other mode paints
        // fillColor over the whole panel.
        if (this.chartMode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.BACKGROUND);
        } else {
            g.setColor(this.fillColor);
        }
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void refresh() {
    }

    public void onAttach() {
    }

    public void onDetach() {
    }
}
