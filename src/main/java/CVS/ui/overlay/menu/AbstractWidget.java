package CVS.ui.overlay.menu;

import CVS.chart.AbstractChart;
import CVS.chart.ChartSettings3;
import CVS.chart.FloatSetting;
import CVS.chart.FontSizeController;
import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.HitTester;
import CVS.q.c.layout.Layer;
import CVS.q.c.layout.Placement;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Base class for floating widgets that show a collapsible drop-down
 * box for editing a {@link ChartSettings3}.
 */
public abstract class AbstractWidget implements Layer, HitTester,
    FloatSetting
{
    /**
     * This list is shared with the body and its dropdown. Its dirty flag is the expanded state.
     */
    private ItemList owner;
    private CollapsibleBox body;
    private ChartHost menu;
    private FontSizeController host;
    private Point pressPoint;
    private long lastStamp;
    private boolean released;

    public AbstractWidget(final ItemList owner, FontSizeController host)
    {
        this.owner = owner;
        body = new CollapsibleBox(owner);
        this.host = host;

        // The widget registers with the controller here. release is the only place that
        // unregisters it.
        this.host.addTarget(this);
    }

    @Override
    public void release()
    {
        if(released) {
            return;
        }
        released = true;
        // After release, the host, owner and menu are null, so getHost and getMenu return null.
        body.release();
        host.removeTarget(this);
        host = null;
        owner = null;
        menu = null;
    }

    /**
     * Exposes this widget's chart host to subclasses.
     */
    protected ChartHost getMenu()
    {
        return menu;
    }

    /**
     * Exposes the box that draws this widget to subclasses.
     */
    protected CollapsibleBox getBody()
    {
        return body;
    }

    /**
     * Exposes the font size controller this widget is registered with.
     */
    protected FontSizeController getHost()
    {
        return host;
    }

    /**
     * Applies the font to the box and invalidates the layout when the
     * font actually changes.
     */
    protected void setFont(Font font)
    {
        if(font == null) {
            return;
        }
        // An equal font returns early, so there is no resize and no invalidate.
        if(font.equals(body.getFont())) {
            return;
        }
        body.setFont(font);
        layout();
    }

    /**
     * Sets the chart host and invalidates the layout.
     */
    @Override
    public void setHost(ChartHost menu)
    {
        this.menu = menu;
        layout();
    }

    @Override
    public Placement getPlacement()
    {
        // These widgets are always placed on top.
        return Placement.ON_THE_TOP;
    }

    @Override
    public HitTester getHitTester()
    {
        return this;
    }

    @Override
    public void setRegion(final AbstractChart region)
    {
        owner.notifyComponent(region);
    }

    @Override
    public void paint(final Graphics g)
    {
        // Settings are synced before painting so the box reflects the current colors.
        refresh();

        body.paint(g);
    }

    @Override
    public boolean hitG(final int x, final int y)
    {
        boolean hit = false;
        // Release is gated on isInside, whereas the other events are gated on whether the body is
        // displayed.
        if(isInside(x, y)) {
            hit |= body.releaseAt(x, y);
        }
        return hit;
    }

    @Override
    public boolean hitB(final int x, final int y)
    {
        boolean hit = false;
        if(body.isDisplayed()) {
            hit = body.pressAt(x, y);

            if(hit) {
                // The press point is kept so that onPressHit can ignore an event at that exact
                // spot.
                pressPoint = new Point(x, y);
            }
            else {
                // A press that misses while the list is open collapses it. The method still
                // returns false, so other layers also get the press.
                if(owner.isDirty()) {
                    body.setExpanded(false);
                }
            }
        }
        return hit;
    }

    @Override
    public boolean hitC(final int x, final int y)
    {
        // Enter and exit are never claimed.
        return false;
    }

    @Override
    public boolean hitJ(final int x, final int y)
    {
        return false;
    }

    @Override
    public boolean hitRadius(final int x, final int y, final int amount)
    {
        boolean hit = false;

        if(body.isDisplayed()) {
            hit |= body.isHitRadius(x, y, amount);
        }

        return hit;
    }

    @Override
    public boolean hitI(final int x, final int y)
    {
        boolean hit = false;
        if(body.isDisplayed()) {
            hit |= body.clickAt(x, y);
        }
        return hit;
    }

    @Override
    public boolean hitA(final int x, final int y)
    {
        boolean hit = false;
        if(body.isDisplayed()) {
            hit |= body.isHitMove(x, y);
        }
        return hit;
    }

    @Override
    public boolean hitD(final int x, final int y)
    {
        boolean hit = false;
        if(body.isDisplayed()) {
            hit |= (body.isHitDrag(x, y));
        }
        return hit;
    }

    @Override
    public boolean hitF(final int x, final int y)
    {
        boolean hit = false;
        if(body.isDisplayed()) {
            // ignore the event at the exact point where the press started
            if(pressPoint == null || pressPoint.x != x ||
                    pressPoint.y != y) {
                hit |= (body.isHitPress(x, y));
            }
        }
        return hit;
    }

    @Override
    public boolean hitE(final int x, final int y)
    {
        boolean hit = false;
        if(body.isDisplayed()) {
            hit |= body.isHitRelease(x, y);
        }
        return hit;
    }

    @Override
    public float getValue() {
        return 36;
    }

    /**
     * Keeps the combo boxes in sync with changes to the
     * {@link ChartSettings3} of the chart host.
     *
     * <p>
     * This method gets called right before {@link #paint}.
     */
    public void refresh()
    {
        // Without a chart host there are no settings to sync.
        if(menu == null) {
            return;
        }

        ChartSettings3 colors = menu.getDataset().getChartSettings();

        // lastStamp starts at 0, so settings whose stamp is 0 are not applied until the stamp
        // changes.
        final long currentStamp = colors.getStartTime();

        if(currentStamp != lastStamp) {
            applyState(colors);
            // The stamp is stored only after applyState returns. If applyState throws, the sync is
            // retried on the next paint.
            lastStamp = currentStamp;
        }
    }

    /**
     * Called when the dataset colors have changed and the widget
     * needs to be put back in sync.
     */
    public abstract void applyState(ChartSettings3 settings);

    /**
     * Returns whether the given point lies inside this widget.
     */
    public abstract boolean isInside(int x, int y);
}
