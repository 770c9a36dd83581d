/*
 * Positions a legend box inside the plot's pixel area and lets the user move it with the mouse.
 * The constructor builds the legend geometry and, when a canvas is given, registers a
 * DragMouseListener that calls back into contains, beginDrag, dragTo and endDrag. The position is
 * kept in the settings' INFO_X and INFO_Y sizes through restorePosition and savePosition. refresh
 * updates the legend content and then clamps it to the current axis pixels on the event dispatch
 * thread, either directly or through a LayoutTask, and shows or hides the legend depending on
 * whether it has entries.
 */
package CVS.whatif.plotter;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.ContractDetails;
import CVS.util.ThreadSupport;

/**
 * Keeps the legend box inside the plot area and lets the user drag it.
 */
class DragBoundsController extends LifecycleObject {
    private PlotterSettings model;
    private AxisMapper bounds;
    private PayoffCanvas panel;
    private DragMouseListener mouseHandler;
    private LegendPanel geometry;
    private DragAnchor dragAnchor;

    public DragBoundsController(PlotterSettings model, ContractDetails details, AxisMapper bounds, PayoffCanvas panel) {
        this.model = model;
        this.bounds = bounds;
        this.panel = panel;
        this.geometry = new LegendPanel(model, details);

        // Without a canvas no mouse events arrive, so the legend can be laid out but never
        // dragged.
        if (panel != null) {

            mouseHandler = new DragMouseListener(this);
            panel.addMouseListener(mouseHandler);
            panel.addMouseMotionListener(mouseHandler);
        }
    }

    @Override
    public void release() {
        if (isReleased()) {
            return;
        }

        // release panel
        if (panel != null) {
            // Listeners are removed before the canvas reference is dropped so the canvas stops
            // calling into this object; once the settings are cleared, restorePosition and
            // savePosition return without effect.
            panel.removeMouseListener(mouseHandler);
            panel.removeMouseMotionListener(mouseHandler);
            mouseHandler = null;
        }

        // release geometry
        this.geometry.release();

        this.panel = null;
        this.bounds = null;
        this.model = null;

        super.release();
    }

    public void restorePosition() {
        PlotterSettings native_ = this.model;

        if (native_ == null) {
            return;
        }

        // clampToBounds is not called here, so a stored corner outside the current plot stays
        // there until the next layout pass.
        int x = native_.getSize(SettingKey.INFO_X);
        int y = native_.getSize(SettingKey.INFO_Y);

        this.geometry.setPosition(x, y);
    }

    public void savePosition() {
        PlotterSettings native_ = this.model;

        if (native_ == null) {
            return;
        }

        int x = this.geometry.getX();
        int y = this.geometry.getY();

        native_.setSize(SettingKey.INFO_X, x);
        native_.setSize(SettingKey.INFO_Y, y);
    }

    public void refresh(ObjectListView entries, OutputMeasure measure, InputVariable variable) {
        // redraw 
        geometry.update(entries, measure, variable);

        // adjust position 
        scheduleLayout();
    }

    /**
     * Off the event thread the clamp is deferred, so callers can't rely on the position being
     * updated when this returns.
     */
    final void scheduleLayout() {

        // Check if current thread is the same 'Event Dispatch' thread.
        if (ThreadSupport.isOnEventThread()) {

            // call immediately
            clampToBounds();
        } else {
            // delay recall to 'Event Dispatch' thread
            ThreadSupport.invokeLater(new LayoutTask(this));
        }
    }

    final void clampToBounds() {

        // get current coordinates and dimensions
        int x = geometry.getX();
        int y = geometry.getY();

        int h = geometry.getHeight();
        int w = geometry.getWidth();

        // check if all within bounds
        int newX = x;
        int newY = y;

        PixelRange pixels = bounds.getPixels();

        // Left and top are clamped before right and bottom, so a legend larger than the plot ends
        // up aligned to the right and bottom edges: with left 0, right 100, width 150 and x 10, x
        // becomes -50.
        if (newX < pixels.getLeft())
            newX = pixels.getLeft();

        if (newY < pixels.getTop())
            newY = pixels.getTop();

        if (newX + w > pixels.getRight())
            newX = pixels.getRight() - w;

        if (newY + h > pixels.getBottom())
            newY = pixels.getBottom() - h;

        if (newX != x || newY != y) {

            // move geometry 
            geometry.setPosition(newX, newY);
        }

        PayoffCanvas panel = this.panel;

        // Show or hide runs even when the position did not change, so a legend that gains or loses
        // entries is updated here.
        if (panel != null) {
            // check count of items
            if (geometry.hasEntries()) {
                panel.show(geometry);
            } else {
                panel.hideLegend();
            }
        }
    }

    final boolean contains(int x, int y) {

        // get current coordinates and dimensions
        int x2 = geometry.getX();
        int y2 = geometry.getY();

        int h = geometry.getHeight();
        int w = geometry.getWidth();

        // Half-open test: a box at x 10 with width 20 covers 10 through 29, so a point at x 30 is
        // outside.
        return (x >= x2 && x < x2 + w && y >= y2 && y < y2 + h);
    }

    /**
     * The anchor stays fixed for the whole drag, so each move is computed from the starting point
     * rather than by adding up per-event deltas.
     */
    final void beginDrag(int mouseX, int mouseY) {
        dragAnchor = new DragAnchor(this);
        dragAnchor.originX = geometry.getX();
        dragAnchor.originY = geometry.getY();
        dragAnchor.startX = mouseX;
        dragAnchor.startY = mouseY;
    }

    final void dragTo(int mouseX, int mouseY) {
        DragAnchor dragAnchor = this.dragAnchor;

        if (dragAnchor == null) {
            return;
        }

        // get current offset
        int offsetX = (mouseX - dragAnchor.startX);
        int offsetY = (mouseY - dragAnchor.startY);

        // get current coordinates and dimensions
        int x = dragAnchor.originX + offsetX;
        int y = dragAnchor.originY + offsetY;

        // check if all within bounds 
        int w = geometry.getWidth();
        int h = geometry.getHeight();

        PixelRange pixels = bounds.getPixels();

        if (x < pixels.getLeft())
            x = pixels.getLeft();

        if (y < pixels.getTop())
            y = pixels.getTop();

        if (x + w > pixels.getRight())
            x = pixels.getRight() - w;

        if (y + h > pixels.getBottom())
            y = pixels.getBottom() - h;

        // check if current position changed
        if (x != geometry.getX() || y != geometry.getY()) {

            // move geometry
            geometry.setPosition(x, y);

            // refresh current component
            this.panel.notifyChanged();
        }
    }

    final void endDrag(int mouseX, int mouseY) {
        dragAnchor = null;
    }
}
