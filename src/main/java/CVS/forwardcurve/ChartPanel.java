package CVS.forwardcurve;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Panel that forwards mouse input to ChartRoot and repaints when a handler reports a change. While
 * an overlay is shown, all mouse input is ignored and only the overlay paints.
 */
class ChartPanel extends ComponentPanel implements MouseListener, MouseMotionListener, MouseWheelListener {
    private ForwardCurveSettings theme;

    private ChartRoot chart;

    private LoadingLabel selectionOverlay;

    /**
     * Creates chart panel with the given host and theme.
     *
     * @param host host that owns this panel
     * @param theme initial theme
     */
    public ChartPanel(ChartHost host, ForwardCurveSettings theme) {
        super();

        this.theme = theme;

        chart = new ChartRoot(host, theme);

        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
    }

    /**
     * Releases allocated resources and detaches listeners.
     */
    @Override
    public void dispose() {
        // Does nothing when canClose() returns true.
        if (canClose()) {
            return;
        }

        // Listeners are removed before the chart is released, so no mouse event reaches a released
        // chart.
        removeMouseListener(this);
        removeMouseMotionListener(this);
        removeMouseWheelListener(this);

        chart.release();
        theme = null;

        super.dispose();
    }

    /**
     * Returns the viewport range model.
     *
     * @return viewport range model
     */
    public RangeModel getViewport() {
        return chart.getViewport();
    }

    /**
     * Applies a new theme to the chart.
     *
     * @param theme theme
     */
    public void setTheme(ForwardCurveSettings theme) {
        this.theme = theme;

        chart.setTheme(theme);
        // Only an existing overlay is restyled. A later showOverlay uses the stored theme.
        if (selectionOverlay != null) {
          selectionOverlay.applyStyle(theme);
        }
    }

    /**
     * Removes a theme from the chart.
     *
     * @param theme theme
     */
    public void removeTheme(ForwardCurveSettings theme) {
        chart.removeTheme(theme);
    }

    /**
     * Sets series content in the chart.
     *
     * @param series series content
     */
    public void setSeries(ForwardCurveSession series) {
        chart.setSeries(series);
    }

    /**
     * Shows selection overlay for the given descriptors.
     *
     * @param descriptors descriptor list
     */
    public void showOverlay(ForwardCurveDescriptorList descriptors) {
      // Showing a new overlay releases the previous one first.
      if (selectionOverlay != null) {
        selectionOverlay.release();
      }
      selectionOverlay = new LoadingLabel(theme, descriptors);
      selectionOverlay.setBounds(0, 0, getWidth(), getHeight());
    }

    /**
     * Hides selection overlay.
     */
    public void hideOverlay() {
  	  if (selectionOverlay != null) {
  		  selectionOverlay.release();
  		  selectionOverlay = null;
  	  }
    }

    /**
     * Lays out the chart to the panel size.
     */
    @Override
    protected void onFirstPaint() {
        // The chart is laid out from the panel origin, at the panel's current size.
        chart.setBounds(0, 0, getWidth(), getHeight());
    }

    /**
     * Lays out the chart and the overlay to the panel size.
     */
    @Override
    protected void onRightClick() {
        // The overlay, when present, gets the same bounds as the chart.
        chart.setBounds(0, 0, getWidth(), getHeight());

        if (selectionOverlay != null) {
      	  selectionOverlay.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Paints the chart.
     *
     * @param gc graphics context
     */
    @Override
    protected void paintComponent(Graphics gc) {
        super.paintComponent(gc);

        // An overlay replaces chart painting entirely.
        if (selectionOverlay != null) {
            selectionOverlay.draw(gc);

        } else {
            chart.paint(gc);
        }
    }

    /**
     * Handles mouse clicked events for chart interactions.
     *
     * @param event mouse event
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        if (selectionOverlay != null) {
            return;
        }

        int x = event.getX();
        int y = event.getY();

        boolean repaintRequested = false;

        // A left double click goes to onMouseEntered, a left single click to onMouseExited, and
        // any other button to onMouseClicked.
        if (event.getButton() == MouseEvent.BUTTON1) {
            if (event.getClickCount() > 1) {
                repaintRequested = chart.onMouseEntered(x, y);
            } else {
                repaintRequested = chart.onMouseExited(x, y);
            }

        } else {
            repaintRequested = chart.onMouseClicked(x, y);
        }

        // The event is consumed and the panel repainted only when the handler reports a change.
        if (repaintRequested) {
            event.consume();
            repaint();
        }
    }

    /**
     * Handles mouse pressed events.
     *
     * @param event mouse event
     */
    @Override
    public void mousePressed(MouseEvent event) {
        if (selectionOverlay != null) {
            return;
        }

        int x = event.getX();
        int y = event.getY();

        boolean repaintRequested = false;

        // Only a left-button press is forwarded, and it goes to onMouseDragged.
        if (event.getButton() == MouseEvent.BUTTON1) {
            repaintRequested = chart.onMouseDragged(x, y);
        }

        if (repaintRequested) {
            event.consume();
            repaint();
        }
    }

    /**
     * Handles mouse released events.
     *
     * @param event mouse event
     */
    @Override
    public void mouseReleased(MouseEvent event) {
        if (selectionOverlay != null) {
            return;
        }

        int x = event.getX();
        int y = event.getY();

        boolean repaintRequested = false;

        if (event.getButton() == MouseEvent.BUTTON1) {
          repaintRequested = chart.onMouseReleased(x, y);
        }

        if (repaintRequested) {
          event.consume();
          repaint();
        }
    }

    /**
     * Handles mouse entered events.
     *
     * @param event mouse event
     */
    @Override
    public void mouseEntered(MouseEvent event) {
        if (selectionOverlay != null) {
            return;
        }

        // Entering the panel repaints only when chart.isModified() returns true.
        if (chart.isModified()) {
            event.consume();
            repaint();
        }
    }

    /**
     * Handles mouse exited events.
     *
     * @param event mouse event
     */
    @Override
    public void mouseExited(MouseEvent event) {
        if (selectionOverlay != null) {
            return;
        }

        // Leaving the panel repaints only when chart.isSelected() returns true.
        if (chart.isSelected()) {
            event.consume();
            repaint();
        }
    }

    /**
     * Handles mouse drag events.
     *
     * @param event mouse event
     */
    @Override
    public void mouseDragged(MouseEvent event) {
        if (selectionOverlay != null) {
            return;
        }

        int x = event.getX();
        int y = event.getY();

        // Drag events are forwarded to onMousePressed.
        if (chart.onMousePressed(x, y)) {
            event.consume();
            repaint();
        }
    }

    /**
     * Handles mouse move events.
     *
     * @param event mouse event
     */
    @Override
    public void mouseMoved(MouseEvent event) {
        if (selectionOverlay != null) {
            return;
        }

        int x = event.getX();
        int y = event.getY();

        if (chart.onMouseMoved(x, y)) {
            event.consume();
            repaint();
        }
    }

    /**
     * Handles mouse wheel events.
     *
     * @param event mouse wheel event
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent event) {
        if (selectionOverlay != null) {
            return;
        }

        int x = event.getX();
        int y = event.getY();

        // For unit scrolling, Swing returns the scroll amount times the wheel rotation, which is
        // negative when the wheel turns away from the user.
        int units = event.getUnitsToScroll();
        if (chart.onMouseWheel(x, y, units)) {
            event.consume();
            repaint();
        }
    }

    /**
     * Applies the font descriptor to chart components.
     *
     * @param size font size
     * @param font font descriptor
     */
    public void setFont(int size, Font font) {
        chart.setFont(size, font);
        repaint();
    }

    /**
     * Checks whether data selection can be shown.
     *
     * @return true when data points are available
     */
    public boolean hasSelectableData() {
        // Returns true as soon as any curve has at least one point. A missing chart, session,
        // curve list or curve counts as no data.
        if (chart == null) {
            return false;
        }

        ForwardCurveSession series = chart.getSeries();
        if (series == null) {
            return false;
        }

        CVS.collections.ObjectListView curves = series.getCurves();
        if (curves == null) {
            return false;
        }

        boolean result = false;
        for (int i = 0; i < curves.size(); i++) {
            CurveSeries curve = (CurveSeries)curves.get(i);
            if (curve != null) {
                CVS.collections.ObjectListView points = curve.getPoints();
                if (points != null && points.size() > 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns chart layout dock.
     *
     * @return layout dock
     */
    public DockLayout getDockLayout() {
        // Returns null only when there is no chart.
        return chart == null ? null : chart.getRoot();
    }
}
