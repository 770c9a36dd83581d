/*
 * Draws a small floating toolbar over a chart, with a grip on the left and a row of tool widgets
 * inside the rectangle bounds10, which is also the hit area. loadStyle adds one widget for each
 * supported property of a style container, then adds eraser, undo and redo buttons, and bounds10
 * grows as each one is added; layoutTools then places them from left to right. Pointer events go
 * to the grip first and reach the tools only when the grip does not take them. Widget edits come
 * back through valueChanged into the style's properties and through onToolChanged into the
 * ToolbarHost, which also supplies cursors, repaints and the position used the first time the
 * toolbar is shown.
 */
package CVS.q.c.j.widget;

import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.properties.IntConstraints;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.StringConstraints;
import CVS.chart.AbstractChartBox;
import CVS.chart.ComponentHost;
import CVS.chart.InteractionMode;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Enumeration;

class FloatingToolbar extends AbstractChartBox implements GripListener, ValueListener, ToolButtonListener {
    private static final Color highlightColor = Color.WHITE;
    private static final Color darkColor = Color.BLACK;
    /**
     * White background drawn at 60% opacity so the chart stays visible behind the toolbar.
     */
    private static final AlphaComposite overlayComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER).derive(0.6f);

    private ToolbarHost host;
    private GripHandle grip;
    /**
     * The toolbar's own rectangle inside the box bounds; drags and resizes move it, and each added
     * tool widens it.
     */
    private Rectangle bounds10;
    private ObjectList tools;
    private PropertyContainer style;
    private boolean visible;
    /**
     * Set once the crosshair cursor has been applied because the pointer left the toolbar, so that
     * handleHover changes the cursor only when the pointer crosses the edge and not on every move.
     */
    private boolean outside;
    private boolean hovered;

    private ToggleIconWidget eraser;
    private IconWidget undoButton;
    private IconWidget redoButton;
    /**
     * Cleared after the first setReleased call of either kind, so the anchor position is used only
     * if that first call shows the toolbar.
     */
    private boolean firstShow = true;

    public FloatingToolbar(ToolbarHost host) {
        super(null);
        this.host = host;
        grip = new GripHandle(this);
        grip.setVisible(true);
        tools = new ObjectList(1);
        // Starts as the grip plus a 2-pixel margin on each side; tools added later widen it.
        bounds10 = new Rectangle(0, 0, grip.getWidth() + 4, grip.getHeight() + 4);
        layoutTools();
    }

    @Override
    public void setReleased(boolean value) {
        super.setReleased(value);
        visible = value;
        grip.setVisible(value);
        // on the first show the anchor decides where the toolbar is placed
        if (value && firstShow) {
            ComponentHost wh = null;
            if (host != null)
                wh = host.getAnchor();
            if (wh != null) {
                Point p = wh.locate(this);
                if (p != null) {
                    // Moves only bounds10, so the children must be laid out again at the new spot
                    // before the repaint.
                    bounds10.setLocation(p);
                    layoutTools();
                    host.requestRepaint();
                }
            }
        }
        firstShow = false;
    }

    @Override
    public void release() {
        // The guard makes a second release call do nothing.
        if (isReleased2()) return;
        grip.release();
        // Removes this listener from the fixed buttons and releases them, then releases every tool
        // and drops the list, which leaves tools null.
        disposeControls();
        super.release();
    }

    private void disposeControls() {
        if (eraser != null) {
            eraser.removeListener(this);
            eraser.release();
        }
        if (undoButton != null) {
            undoButton.removeListener(this);
            undoButton.release();
        }
        if (redoButton != null) {
            redoButton.removeListener(this);
            redoButton.release();
        }
        clearTools();
        if (tools != null) {
            tools.release();
            tools = null;
        }
    }

    private void clearTools() {
        if (tools == null) return;
        // Always takes the first element, so the loop ends only when the list is empty, with each
        // widget removed before it is released.
        while (tools.size() > 0) {
            ToolButton t = (ToolButton) tools.first();
            tools.removeIdentity(t);
            t.release();
        }
    }

    @Override
    public void paint(Graphics g, InteractionMode paintMode) {
        if (!visible) return;
        Graphics2D g2d = (Graphics2D) g;
        Composite saved = g2d.getComposite();
        Object saveAA = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The composite applies only to the background fill and is put back before the grip and
        // tools paint, so they draw with the caller's composite.
        g2d.setComposite(overlayComposite);
        g.setColor(highlightColor);
        g.fillRect(bounds10.x, bounds10.y, bounds10.width, bounds10.height);
        g2d.setComposite(saved);
        grip.paint(g, paintMode);
        for (int i = 0; i < tools.size(); i++) {
            ToolButton toolButton = (ToolButton) tools.get(i);
            toolButton.paint(g, paintMode);
        }
        // Puts back the caller's antialiasing hint, which was saved before painting began.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, saveAA);
    }


    @Override
    public void setBounds(int x, int y, int width, int height) {
        Rectangle bounds0 = getBounds();
        // The first call, made while the box is still empty, only stores the bounds, because no
        // relative position exists yet.
        if (bounds0.getWidth() == 0 || bounds0.getHeight() == 0) {
            super.setBounds(x, y, width, height);
            return;
        }
        // keep the toolbar at the same relative position inside the resized area
        float xFactor = (float) (bounds10.x - bounds0.x);
        xFactor /= (float) (bounds0.width - bounds10.width);
        float yFactor = (float) (bounds10.y - bounds0.y);
        yFactor /= (float) (bounds0.height - bounds10.height);
        super.setBounds(x, y, width, height);
        // Applies the same fraction to the new free space; if the width shrinks to 150, bx = 0 +
        // round(0.5 * 50) = 25.
        int bx = x + Math.round(xFactor * (width - bounds10.width));
        int by = y + Math.round(yFactor * (height - bounds10.height));
        by = Math.max(Math.min(by, bounds0.y + bounds0.height - bounds10.height), bounds0.y);
        bx = Math.max(Math.min(bx, bounds0.x + bounds0.width - bounds10.width), bounds0.x);
        bounds10.setLocation(bx, by);
        layoutTools();
    }

    @Override
    public boolean handleHover(int x, int y) {
        // Hover counts as inside when the pointer is over the toolbar rectangle, the grip or any
        // tool, while handled reports only whether a child changed its hover state.
        hovered = bounds10.contains(x, y);
        boolean handled = false;
        if (grip != null) {
            handled |= grip.updateHover(x, y);
            hovered |= grip.contains(x, y);
        }
        if (!handled) {
            // Tools are checked only when the grip did not report a change.
            for (int i = 0; i < tools.size(); i++) {
                ToolButton toolButton = (ToolButton) tools.get(i);
                handled |= toolButton.updateHover(x, y);
                hovered |= toolButton.contains(x, y);
            }
        }
        // default cursor over the toolbar, crosshair once the pointer leaves it
        if (hovered || handled) {
            if (outside) {
                host.setDefaultCursor();
                outside = false;
            }
        } else {
            if (!hovered && !outside) {
                host.setCrosshairCursor();
                outside = true;
            }
        }
        return handled;
    }

    @Override
    public boolean handlePress(int x, int y) {
        boolean handled = false;
        if (grip != null)
            handled |= grip.handlePress(x, y);
        if (!handled) {
            for (int i = 0; i < tools.size(); i++) {
                ToolButton t = (ToolButton) tools.get(i);
                handled |= t.handlePress(x, y);
            }
        }
        return handled;
    }

    @Override
    public boolean handleRelease(int x, int y) {
        boolean handled = false;
        if (grip != null)
            handled |= grip.handleRelease(x, y);
        if (!handled) {
            for (int i = 0; i < tools.size(); i++) {
                ToolButton t = (ToolButton) tools.get(i);
                handled |= t.handleRelease(x, y);
            }
        }
        return handled;
    }

    @Override
    public boolean handleDrag(int x, int y) {
        // Only the grip reacts to a drag; its movement comes back through moveBy.
        boolean handled = false;
        if (grip != null)
            handled |= grip.handleMove(x, y);
        return handled;
    }

    @Override
    public boolean handleDoubleClick(int x, int y) {
        boolean handled = false;
        if (grip != null)
            handled |= grip.handleDoubleClick(x, y);
        if (!handled) {
            if (tools != null) {
                for (int i = 0; i < tools.size(); i++) {
                    ToolButton t = (ToolButton) tools.get(i);
                    handled |= t.handleDoubleClick(x, y);
                }
            }
        }
        return handled;
    }

    @Override
    public boolean contains(int x, int y) {
        // Hits are tested against bounds10, not the full box bounds, so clicks outside the toolbar
        // pass through to the chart.
        Rectangle bounds = getHitArea();
        return bounds != null ? bounds.contains(x, y) : false;
    }

    @Override
    public boolean resetSelection() {
        // Returns true only when a hover state was actually cleared.
        if (hovered) {
            hovered = false;
            return true;
        }
        return false;
    }

    public void addTool(Property p) {
        if (p == null) return;
        if (tools == null)
            tools = new ObjectList(1);
        ToolButton widget = null;
        // Only the Style, Weight and Color properties get a widget; a property with any other name
        // adds nothing.
        if (p.getName().equals("Style")) {
            StringConstraints c = (StringConstraints) p.getAttributes();
            ObjectList items = new ObjectList(1);
            // Style offers the string options from the property's constraints as a list to choose
            // from.
            items.addAll(c.options.iterator());
            OptionModel m = new OptionModel(items.getView());
            ValueWidget cb = new ValueWidget(Messages.getMessage("Charts", p.getName()), m, p.getName());
            cb.setValue(p.getValue());
            cb.addListener((ValueListener) this);
            widget = cb;
        } else if (p.getName().equals("Weight")) {
            IntConstraints c = (IntConstraints) p.getAttributes();
            ObjectList items = new ObjectList(1);
            // Weight offers every integer from min to max inclusive; for min 1 and max 3 the list
            // is 1, 2, 3, and it is empty when min is greater than max.
            for (int i = c.min; i <= c.max; i++)
                items.add(Integer.valueOf(i));
            OptionModel m = new OptionModel(items.getView());
            ValueWidget cb = new ValueWidget(Messages.getMessage("Charts", p.getName()), m, p.getName());
            cb.setValue(p.getValue());
            cb.addListener((ValueListener) this);
            widget = cb;
        } else if (p.getName().equals("Color")) {
            // The color picker starts with the property's current colour and also gets the host.
            ColorPicker picker = new ColorPicker(Messages.getMessage("Charts", p.getName()), (Color) p.getValue(), host);
            picker.addColor(p.getValue());
            picker.addListener((ValueListener) this);
            widget = picker;
        }
        if (widget != null) {
            widget.setVisible(true);
            widget.setDefaultSize();
            tools.add(widget);
            // The toolbar widens by the widget width plus 1, and its height grows to the tallest
            // widget, with the grip kept 4 pixels shorter than that height.
            bounds10.width += widget.getSize().width + 1;
            if (widget.getHeight() > bounds10.height) {
                bounds10.height = widget.getHeight();
                grip.setSize(grip.getWidth(), widget.getHeight() - 4);
            }
        }
    }

    /**
     * Grip at (x+2, y+2), first tool 5 pixels after the grip, each next tool 3 pixels after the
     * one before; with x = 100 and a 10-wide grip the grip sits at 102 and the first tool at 115,
     * and a 21-wide tool puts the next at 139.
     */
    private void layoutTools() {
        grip.setLocation(bounds10.x + 2, bounds10.y + 2);
        int xx = bounds10.x + grip.getWidth() + 5;
        for (int i = 0; i < tools.size(); i++) {
            ToolButton toolButton = (ToolButton) tools.get(i);
            toolButton.setDefaultSize();
            // Each tool keeps its default width but is stretched to the toolbar height minus the
            // 2-pixel margins.
            toolButton.setSize(toolButton.getWidth(), bounds10.height - 4);
            toolButton.setLocation(xx, bounds10.y + 2);
            xx += toolButton.getSize().width + 3;
        }
    }

    /**
     * Adds a plain button that reports presses through onToolChanged with its icon name, such as
     * Undo or Redo.
     */
    private IconWidget addButton(String iconName, String tooltip) {
        IconWidget button = new IconWidget(iconName, tooltip);
        button.addListener(this);
        button.setVisible(true);
        button.setDefaultSize();
        tools.add(button);
        // Fixed buttons widen the toolbar by their width plus 5.
        bounds10.width += button.getSize().width + 5;
        if (button.getHeight() > bounds10.height) {
            bounds10.height = button.getHeight();
            grip.setSize(grip.getWidth(), button.getHeight() - 4);
        }
        return button;
    }


    private void addEraser() {
        // The only toggle in the toolbar; onToolChanged reads its toggled state to turn the eraser
        // on or off in the host.
        eraser = new ToggleIconWidget("Eraser", "Erase large");
        eraser.addListener(this);
        eraser.setVisible(true);
        eraser.setDefaultSize();
        tools.add(eraser);
        bounds10.width += eraser.getSize().width + 5;
        if (eraser.getHeight() > bounds10.height) {
            bounds10.height = eraser.getHeight();
            grip.setSize(grip.getWidth(), eraser.getHeight() - 4);
        }
    }

    public void loadStyle(PropertyContainer style) {
        if (style == null) return;
        // Any earlier tools are disposed first, so loading a second style replaces the widgets
        // instead of adding to them.
        if (tools != null && tools.size() > 0)
            clearStyle();
        this.style = style;
        Enumeration names = style.propertyNames();
        // Adds the widgets in the order the container lists its property names.
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            Property p = style.getProperty(name);
            addTool(p);
        }
        // The eraser, undo and redo buttons always come after the style widgets, in that order.
        addEraser();
        undoButton = addButton("Undo", "Undo Large");
        redoButton = addButton("Redo", "Redo Large");
        // Redo starts disabled; the manager turns the undo and redo buttons on and off later as
        // its history changes.
        redoButton.setEnabled(false);
        layoutTools();
        host.requestRepaint();
    }

    /**
     * Whether a tool style is loaded, that is, loadStyle ran since the last clearStyle.
     */
    public boolean hasStyle() {
        return style != null;
    }

    public void clearStyle() {
        style = null;
        // disposeControls leaves tools null, so a new empty list is made; only the width is reset,
        // and the height stays at the tallest tool it had.
        disposeControls();
        tools = new ObjectList(1);
        bounds10.width = grip.getSize().width + 4;
    }

    @Override
    public void moveBy(int dx, int dy) {
        Rectangle bounds0 = getBounds();
        // Moves by subtracting the delta from the current position, then clamps against the box so
        // the toolbar cannot leave it.
        int bx = bounds10.x - dx;
        int by = bounds10.y - dy;
        bx = Math.max(Math.min(bx, bounds0.x + bounds0.width - bounds10.width), bounds0.x);
        by = Math.max(Math.min(by, bounds0.y + bounds0.height - bounds10.height), bounds0.y);
        bounds10.setLocation(bx, by);
        layoutTools();
        if (host != null)
            host.requestRepaint();
    }

    @Override
    public void onDragStart() {
        if (this.host != null)
            this.host.setMoveCursor();
    }

    @Override
    public void onDragEnd() {
        if (host == null) return;
        // Puts back the cursor that matches where the pointer was last seen: crosshair if outside,
        // default if inside.
        if (outside)
            host.setCrosshairCursor();
        else
            host.setDefaultCursor();
    }

    @Override
    public void valueChanged(String name, Object value) {
        // Ignored while no style is loaded, which includes the time after clearStyle.
        if (style == null) return;
        boolean updated = false;
        Enumeration names = style.propertyNames();
        while (names.hasMoreElements()) {
            String testName = (String) names.nextElement();
            // Writes the value into the first property whose name matches the widget name, and
            // asks the host to apply the change only when a match was found.
            if (testName.equals(name)) {
                Property p = style.getProperty(testName);
                p.setValue(value);
                updated = true;
                break;
            }
        }
        if (updated)
            if (host != null)
                host.notifyChanged();
        value = null;
        // After any widget edit the cursor is set to crosshair and the pointer is treated as
        // outside, whether or not a property matched.
        if (host != null) {
            host.setCrosshairCursor();
            outside = true;
        }
    }

    @Override
    public void onToolChanged(String name, Object value) {
        // The eraser follows the toggle's new state, while undo and redo act once on each press.
        if (name.equals("Eraser")) {
            if (eraser.isToggled())
                host.enableEraser();
            else
                host.disableEraser();
        } else if (name.equals("Undo")) {
            host.undo();
        } else if (name.equals("Redo")) {
            host.redo();
        }
    }

    /**
     * Has no effect until loadStyle has created the button.
     */
    public void setUndoEnabled(boolean value) {
        if (undoButton != null)
            undoButton.setEnabled(value);
    }

    public void setRedoEnabled(boolean value) {
        if (redoButton != null)
            redoButton.setEnabled(value);
    }

    @Override
    public Rectangle getHitArea() {
        return bounds10;
    }
}
