/*
 * Tracks a rectangle, a preferred size, two fonts, a list of StartStoppable modules and a list of
 * ChartTooltip children. Changes to the preferred size and to the enabled flag are passed on to
 * the modules. handleMouse and leaveAll send the pointer position to the children, setTheme sends
 * the theme to them, and painting goes to an optional Painter. release detaches each child before
 * releasing it.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 *     An area of an info box that holds child items and tells listeners when
 *     its preferred size or visibility changes.
 */
class InfoBoxArea
extends LifecycleObject
{
    /**
     * Hit area for handleMouse, set by setBounds or setRowWidth; getBounds returns this same
     * object, not a copy.
     */
    private Rectangle      bounds = new Rectangle();
    /**
     * Preferred size; only setSize changes it, and only a real change notifies the modules.
     */
    private Dimension       size = new Dimension();
    private Font    font =null,
                        boldFont=null;

    private ObjectList       modules;

    /**
     * Whether the last point given to handleMouse was inside bounds, so entering and leaving are
     * each handled once.
     */
    private boolean hovered;

    private ObjectList   children;

    private boolean    enabled =true;

    private Painter        renderer;

    private ChartSettings2    theme =null;







    public InfoBoxArea() {
        modules = new ObjectList(1);
        children = new ObjectList (5);
    }


    @Override
    public void release() {
        if (isReleased2())
          return;

        ChartTooltip lore;

        for (int i = 0; i < children.size(); i ++) {
            lore = (ChartTooltip) children.get (i);
            // Clearing the listener first means the released child no longer refers back to this
            // area, undoing what addChild set up.
            lore.clearListener (this);
            lore.release();
        }

        children.release();
        theme = null;
        font = null;
        boldFont = null;
        modules.release();

        super.release();
    }


    public void setFont (Font left) {
        this.font = left;
    }


    public void setBoldFont (Font right) {
        this.boldFont = right;
    }


    public Font getFont() {
        return font;
    }


    public Font getBoldFont() {
        return boldFont;
    }


    public void setRowWidth (int width) {
        // The height comes from computeHeight, which by default ignores the width and returns the
        // preferred height.
        bounds.setSize (width, computeHeight (width));
    }


    protected int computeHeight (int width) {
        return size.height;
    }


    public void setBounds (int pos, int y, int width, int height) {
        bounds.setBounds (pos, y, width, height);
    }


    public Rectangle getBounds() {
        return bounds;
    }


    public void paintContent (Graphics graphics, InteractionMode mode) {
    }


    public void paint (Graphics graphics, InteractionMode mode) {
       if (renderer != null){
           renderer.paint(graphics, mode);
       }
    }


    public Dimension getSize() {
        return size;
    }


    /**
     * The first argument becomes the width and the second the height; a size of 100x15 set again
     * to 100x15 sends nothing, while 100x20 sends one notification.
     */
    protected void setSize (int oldWidth, int newWidth) {
        int        oldX = size.width;
        int        oldY = size.height;

        size.setSize (oldWidth, newWidth);

        if (oldX != oldWidth || oldY != newWidth) {
            notifyPreferredSizeChanged();
        }
    }


    public void addModule (StartStoppable module) {
        modules.add (module);
    }


    public void removeModule (StartStoppable module) {
        modules.removeIdentity (module);
    }


    /**
     * An exception from one module is reported and the loop goes on, so later modules are still
     * told.
     */
    protected void notifyPreferredSizeChanged() {
        StartStoppable module;

        for (int i = 0; i < modules.size(); i ++) {
            module = (StartStoppable) modules.get (i);

            try {
                module.preferredSizeChanged();
            } catch (Exception exc) {
                ErrorReporter.report (exc, getClass(),
                    "Modules/Charts/InfoBoxArea - preferedSizeChanged");
            }
        }
    }


    protected void notifyVisibilityChanged() {
        StartStoppable module;

        for (int i = 0; i < modules.size(); i ++) {
            module = (StartStoppable) modules.get (i);

            try {
                module.visibilityChanged();
            } catch (Exception exc) {
                ErrorReporter.report (exc, getClass(),
                    "Modules/Charts/InfoBoxArea - visibilityChanged");
            }
        }
    }


    public void onTheme (ChartSettings2 color) {
    }


    /**
     * Children added after this call do not get the theme from addChild.
     */
    public void setTheme (ChartSettings2 theme) {
        this.theme = theme;

        ChartTooltip area;

        for (int i = 0; i < children.size(); i ++) {
            area = (ChartTooltip) children.get (i);
            area.applyTheme (theme);
        }
    }


    /**
     * Returns early when nothing changes, so modules hear only real visibility changes.
     */
    public void setEnabled (boolean isEnabled) {
        if (enabled == isEnabled)
          return;

        enabled = isEnabled;
        notifyVisibilityChanged();
    }


    public boolean isEnabled() {
        return enabled;
    }


    public boolean isOverCollapse (int name, int age) {
        return false;
    }


    public boolean isOverExpand (int name, int age) {
        return false;
    }


    /**
     * A disabled area returns false and leaves its hover state as it was; otherwise the result is
     * true if shouldHover or any child's updateHover returned true.
     */
    public boolean handleMouse (int name, int age) {
        if (!enabled)
          return false;

        boolean        retV = false;
        ChartTooltip area;

        // Only the first point outside bounds after hovering clears the children; later outside
        // points just return false.
        if (!bounds.contains (name, age)) {
            if (hovered) {
                hovered = false;

                return leaveAll();
            }

            return false;
        }

        if (!hovered) {
            hovered = true;
            retV = shouldHover();
        }

        for (int i = 0; i < children.size(); i ++) {
            area = (ChartTooltip) children.get (i);
            // The child call comes before the OR, so every child gets the point even after one has
            // returned true.
            retV = area.updateHover (name, age) || retV;
        }

        return retV;
    }


    public boolean shouldHover() {
        return false;
    }


    public boolean leaveAll() {
        boolean    retV = false;
        ChartTooltip child;
        Rectangle      childBounds;

        for (int i = 0; i < children.size(); i ++) {
            child = (ChartTooltip) children.get (i);
            childBounds = child.getBounds();
            // One pixel above and to the left of a child's own bounds lies outside that rectangle,
            // so each child sees the pointer leave.
            retV = child.updateHover (childBounds.x - 1, childBounds.y - 1) || retV;
        }

        return retV;
    }


    public void addChild (ChartTooltip multipleNS) {
        children.add (multipleNS);
        multipleNS.setListener (this);
    }


    public ChartTooltip findChild (String elemId) {
        ChartTooltip cell;

        for (int i = 0; i < children.size(); i ++) {
            cell = (ChartTooltip) children.get (i);

            // Returns the first child whose name matches, or null when none does.
            if (cell.getName().equals (elemId)) {
                return cell;
            }
        }

        return null;
    }


    /**
     * A null renderer makes paint draw nothing.
     */
    public void setRenderer (Painter renderer) {
        this.renderer = renderer;
    }
}
