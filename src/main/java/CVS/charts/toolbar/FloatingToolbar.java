/*
 * Draws a draggable toolbar of tool buttons over a chart component and handles its mouse input,
 * keeping its position, orientation, button size and transparency in the pad settings of the
 * shared ChartToolsSettings. Two pagers are kept, one horizontal and one vertical, and the field
 * pager points at the one that matches the stored orientation. Painting, hovering, clicking and
 * dragging all read pager's bounds and items, and pager is only assigned when applySettings runs
 * with a host component. Mouse input runs press, then drag, then release: a press records a drag
 * offset, a drag moves the pager and can switch orientation at the left or top edge, and a release
 * clears the offset. A clicked button is reported to the PropertyListener with its model id and
 * selected state.
 */
package CVS.charts.toolbar;

import CVS.chart.AbstractChartBox;
import CVS.chart.ChartSettings2;
import CVS.chart.ComponentHost;
import CVS.chart.InteractionMode;
import CVS.charts.primitives.MessageSink;
import CVS.charts.toolbar.model.FloatingToolbarButtonPlugin;
import CVS.charts.toolbar.model.ToolbarButtonSize;
import CVS.q.c.d.b.pager.AbstractPager;
import CVS.ComponentsV2.Orientation;
import CVS.q.c.d.b.pager.PagerButtons;
import CVS.q.c.d.b.pager.HorizontalPager;
import CVS.q.c.d.b.pager.VerticalPager;
import app.chart.toolpad.model.ChartToolsSettings;
import app.chart.toolpad.model.PropertyListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

/**
 * Model for the floating toolbar.
 */
public class FloatingToolbar extends AbstractChartBox implements MessageSink {

    /**
     * Receives the button id and selected state after a click; while null, handleClick consumes no
     * clicks at all.
     */
    private PropertyListener listener;
    /**
     * True while the pointer is over the pad; it turns the background opaque white, shows the
     * paging buttons and lets a press start a drag.
     */
    private boolean hovered;
    /**
     * Pointer position relative to the pad's top-left corner at press time; null whenever no drag
     * is in progress, which makes handleDrag do nothing.
     */
    private Point dragOffset;
    /**
     * The active pager, either horizontalPager or verticalPager; all painting and hit testing go
     * through it.
     */
    private AbstractPager pager;
    /**
     * Cached pagers, rebuilt by applySettings only when the button size differs from the size they
     * were built with.
     */
    private AbstractPager horizontalPager;
    private AbstractPager verticalPager;
    private final Component component;
    /**
     * White with the alpha from the transparency setting, recomputed by updateAlpha.
     */
    private Color background;
    private ChartToolsSettings settings;

    /**
     * settings must be assigned before updateAlpha and applySettings run, because both read the
     * pad settings.
     */
    public FloatingToolbar(ComponentHost host, ChartSettings2 cs) {
        super(cs);
        settings = cs.getChartToolsPadSettings();
        component = host.getComponent();

        updateAlpha();
        applySettings(cs);
    }

    @Override
    public void release() {
        // A second release is ignored.
        if (isReleased2()) {
            return;
        }

        settings = null;
        pager.release();

        super.release();
    }

    /**
     * Applies the floating toolbar settings.
     */
    @Override
    public void applySettings(ChartSettings2 chart) {
        // Without a host component no pager can be built, so pager stays null.
        if (component == null) {
            return;
        }
        ToolbarSettings config = settings.getPadSettings();
        applySettings(config);
    }

    @Override
    public void saveSettings(ChartSettings2 chart) {
        // Stores the pager's current top-left corner as the saved position.
        settings.getPadSettings()
            .setPosition(pager.getBounds().x, pager.getBounds().y);

        ToolbarSettings newSettings = settings.getPadSettings();
        settings.getPadSettings().updateFrom(newSettings);
    }

    @Override
    public void setReleased(boolean active) {
        super.setReleased(active);

        // pager can still be null when no component was available; the flag is then only written
        // to the settings.
        if (pager != null) {
            ((List<FloatingToolbarButtonPlugin>) pager.getItems()).forEach(button -> button.setActive(active));
        }

        // The flag is stored as the pad-enabled setting, which isReleased reads back.
        settings.setPadEnabled(active);
    }

    /**
     * Whether the pad is enabled.
     */
    @Override
    public boolean isReleased() {
        return settings.isPadEnabled();
    }

    @Override
    public void paint(Graphics g, InteractionMode mode) {
        // A disabled pad draws nothing.
        if (!isReleased()) {
            return;
        }
        // Paging buttons are drawn only while hovered and while the items do not fit. Their frame
        // is inset by one pixel on each side: a 20x20 hit area at (100,5) gets an 18x18 fill at
        // (101,6).
        if (hovered && pager.isOverflowing()) {
            PagerButtons buttons = pager.getButtons();
            Rectangle hitArea = buttons.getHitArea();
            g.setColor(Color.WHITE);
            g.fillRect(hitArea.x + 1, hitArea.y + 1, hitArea.width - 2, hitArea.height - 2);
            g.setColor(Color.BLACK);
            g.drawRect(hitArea.x + 1, hitArea.y + 1, hitArea.width - 2, hitArea.height - 2);
            buttons.paint(g, mode, pager.getDirection());
        }

        // Background
        Color color = hovered ? Color.WHITE : background;
        // The same colour's alpha is later handed to each button, so buttons fade with the
        // background.
        g.setColor(color);
        Rectangle bounds = pager.getViewport();
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

        // Buttons paint through a child Graphics whose origin is the viewport corner, so they draw
        // in pad-local coordinates and are clipped to the viewport; it is disposed once all are
        // painted.
        Graphics mask = g.create(bounds.x, bounds.y, bounds.width, bounds.height);
        for (FloatingToolbarButtonPlugin button : (List<FloatingToolbarButtonPlugin>) pager.getItems()) {
            button.paint(mask, mode, color.getAlpha());
        }
        mask.dispose();

        // Border
        g.setColor(Color.BLACK);
        // Drawn after the buttons so the border lies on top of them.
        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

        // Tooltips are painted last on the unclipped Graphics so they can extend beyond the pad.
        for (FloatingToolbarButtonPlugin button : (List<FloatingToolbarButtonPlugin>) pager.getItems()) {
            button.paintTooltip(g);
        }
    }

    @Override
    public boolean handleHover(int x, int y) {
        if (!isReleased()) {
            return false;
        }

        // Each button gets both the screen point and the pad-local point and decides for itself
        // whether to show its tooltip.
        List buttons = pager.getItems();
        for (int i = 0; i < buttons.size(); i++) {
            FloatingToolbarButtonPlugin btn = (FloatingToolbarButtonPlugin)buttons.get(i);
            int localX = x - pager.getBounds().x;
            int localY = y - pager.getBounds().y;
            btn.showTooltip(new Point(x, y), localX, localY);
        }

        boolean overPad = pager.getBounds().contains(x, y);
        boolean overButtons = pager.getButtons().getHitArea().contains(x, y);

        // Once hovered, the paging buttons keep the hover state
        hovered = hovered ? overPad || overButtons : overPad;

        return hovered;
    }

    @Override
    public boolean resetSelection() {
        List buttons = pager.getItems();
        for (int i = 0; i < buttons.size(); i++) {
            FloatingToolbarButtonPlugin btn = (FloatingToolbarButtonPlugin)buttons.get(i);
            btn.hideTooltip();
        }
        return true;
    }

    @Override
    public boolean handleClick(int x, int y) {
        // A click outside the pager, or one made while no listener is set, is not consumed.
        if (!pager.isHit(x, y) || listener == null) {
            return false;
        }
        List buttons = pager.getItems();
        for (int i = 0; i < buttons.size(); i++) {
            FloatingToolbarButtonPlugin button = (FloatingToolbarButtonPlugin)buttons.get(i);
            int localX = x - pager.getBounds().x;
            int localY = y - pager.getBounds().y;
            // The first button that accepts the pad-local point wins and the loop stops. If no
            // button accepts it, the pager gets the click and it is still consumed.
            if (button.clickAt(localX, localY)) {
                listener.propertyChanged(button.getModel().getId(), button.isSelected());
                return true;
            }
        }
        pager.handleClick(x, y);
        return true;
    }

    @Override
    public boolean showContextMenu(int x, int y) {
        // The settings panel opens only for a point inside the pad bounds.
        if (!pager.getBounds().contains(x, y)) {
            return false;
        }
        ToolbarSettingsPanel f = new ToolbarSettingsPanel(settings.getPadSettings());
        f.showPopupAtPoint(component, new Point(x, y), true);
        // updateFrom returns true when the panel's values equal the stored ones, so the pagers and
        // the alpha are rebuilt only when something changed. The panel's model is released after
        // the copy, and the panel is closed whether or not it was confirmed.
        if (f.isConfirmed()) {
            ToolbarSettings dto = f.getModel();
            boolean r = settings.getPadSettings().updateFrom(dto);
            dto.release();
            if (!r) {
                applySettings(settings.getPadSettings());
                updateAlpha();
            }
        }
        f.close();
        return true;
    }
    
    @Override
    public boolean handlePress(int x, int y) {
        if (!isReleased()) {
            return false;
        }

        List buttons = pager.getItems();
        Rectangle b = pager.getBounds();
        for (int i = 0; i < buttons.size(); i++) {
            FloatingToolbarButtonPlugin button = (FloatingToolbarButtonPlugin)buttons.get(i);
            // A press on a button is consumed without recording a drag offset, so pressing a
            // button never moves the pad.
            if (button.isHit(x - b.x, y - b.y)) {
                return true;
            }
        }

        // A drag can only start from a hovered pad.
        if (hovered) {
            dragOffset = new Point(x - b.x, y - b.y);
        }
        // Presses over the pad or over the paging buttons are consumed.
        return b.contains(x, y)
            || pager.getButtons().getHitArea().contains(x, y);
    }

    @Override
    public boolean handleDrag(final int getX, final int getY) {
        if (dragOffset == null) {
            return false;
        }

        Rectangle bounds = getBounds();
        Rectangle padBounds = pager.getBounds();
        // Clamps the pad inside the box: x stays between bounds.x and bounds.x + bounds.width -
        // pad width, and the upper limit never drops below bounds.x. For example, with bounds x 0
        // and width 500, a pad 200 wide, the pointer at 450 and an offset of 10, x is clamped from
        // 440 to 300.
        int x = Math.min(Math.max(bounds.x, getX - dragOffset.x),
            Math.max(bounds.width + bounds.x - padBounds.width, bounds.x));
        int y = Math.min(Math.max(bounds.y, getY - dragOffset.y),
            Math.max(bounds.y, bounds.height + bounds.y - padBounds.height));

        // Touching the left edge switches to the vertical pager and touching the top edge switches
        // to the horizontal one. After a switch dragOffset is cleared, so the drag stops until the
        // next press.
        if (x == 0) {
            if (pager != verticalPager) {
                pager = verticalPager;

                // If the new pager is taller than the area it is pinned to the top.
                if (bounds.height + bounds.y < pager.getBounds().height) {
                    y = 0;
                }

                settings.getPadSettings().setOrientation(Orientation.VERTICAL);
                pager.updateDirection();
                dragOffset = null;
            }
        } else if (y == 0) {
            if (pager != horizontalPager) {
                pager = horizontalPager;

                // If the new pager is wider than the area it is pinned to the left.
                if (bounds.width + bounds.x < pager.getBounds().width) {
                    x = 0;
                }

                settings.getPadSettings().setOrientation(Orientation.HORIZONTAL);
                pager.updateDirection();
                dragOffset = null;
            }
        }
        // The clamped position is applied whether or not the orientation changed.
        pager.setPosition(x, y);

        return true;
    }

    @Override
    public boolean handleRelease(int getX, int getY) {
        // Ends any drag, and consumes the release only when it happens over the pad.
        dragOffset = null;
        Rectangle bounds = pager.getBounds();
        return bounds.contains(getX, getY);
    }

    private void updateAlpha() {
        // Turns the transparency percentage into an alpha from 0 to 255 using integer division:
        // the default 90 gives 22950 / 100 = 229.
        int fromPercentage = settings.getPadSettings().getTransparency() * 255 / 100;
        background = new Color(255, 255, 255, fromPercentage);
    }

    private void applySettings(ToolbarSettings config) {
        ToolbarButtonSize buttonSize = config.getButtonSize();
        int posX = config.getPositionX();
        int posY = config.getPositionY();

        // Pagers are compared by identity against the configured size, and a new pager starts at
        // the stored position.
        if (horizontalPager == null || buttonSize != horizontalPager.getModel()) {
            horizontalPager = new HorizontalPager(component, buttonSize, posX, posY);
        }
        if (verticalPager == null || buttonSize != verticalPager.getModel()) {
            verticalPager = new VerticalPager(component, buttonSize, posX, posY);
        }

        pager = (config.getOrientation() == Orientation.HORIZONTAL ? horizontalPager : verticalPager);

        Rectangle parentBounds = component.getBounds();
        // A zero-height component has not been laid out, so the check is skipped. Otherwise a
        // component shorter than the pager resets posY to 0: a height of 30 at y 0 with a pager 40
        // high gives posY 0. The width check works the same way for posX.
        if (parentBounds.height > 0 &&
            parentBounds.height + parentBounds.y < pager.getBounds().height) {
            posY = 0;
        }
        if (parentBounds.width > 0 &&
            parentBounds.width + parentBounds.x < pager.getBounds().width) {
            posX = 0;
        }

        // The position is set before updateDirection is called.
        pager.setPosition(posX, posY);
        pager.updateDirection();
    }

    public void setListener(PropertyListener propertyListener) {
        listener = propertyListener;
    }

    @Override
    public void onGroupStarted(String groupId) { }

    @Override
    public void onPrimitiveStarted(String groupId, String primitiveTypeName) {
        ((List<FloatingToolbarButtonPlugin>) pager.getItems()).forEach(button -> button.setSelected(false));
    }

    @Override
    public void onPrimitiveBuildingComplete(String groupId, String primitiveTypeName, String pars) {

    }

    @Override
    public void onPrimitiveBuildingCompleteWithGroup(String groupId, String primitiveTypeName, String pars) {

    }

    public void refreshLayout(Rectangle bounds) {
        // Re-applies the pager's own position so the pager can fit itself again, then repaints the
        // host.
        pager.setPosition(pager.getBounds().x, pager.getBounds().y);
        pager.updateDirection();
        component.repaint();
    }

    @Override
    public boolean isInteractive() {
        return isReleased();
    }
    
    @Override
    public Rectangle getHitArea() {
        // null until a pager exists, in which case contains reports false.
        return pager != null ? pager.getBounds() : null;
    }

    @Override
    public boolean contains(int x, int y) {
        Rectangle boundary = getHitArea();
        return boundary != null ? boundary.contains(x, y) : false;
    }
}
