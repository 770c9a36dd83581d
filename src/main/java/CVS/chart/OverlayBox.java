/*
 * Draws a movable, semi-transparent box over a chart host that stacks InfoBoxItem units
 * vertically, sizes itself to the widest shown unit, and passes mouse moves, drags and clicks down
 * to them. Fonts follow the FontSizeController the box registers with at construction and leaves
 * on release. loadFrom and saveTo move colors, transparency, font, position and collapsed units
 * between the box and chart settings. Layout is redone by layoutChildren when units are attached
 * or detached, the box moves, or a unit handles a click, while the box width is set only in
 * setBaseFont. Each paint first clamps the box into the host's bounds, then fills the background,
 * paints the units and draws a double bevel border.
 */
package CVS.chart;

import CVS.ComponentsV2.font.FontUtils;
import app.chart.popup.ChartColors;
import CVS.util.ColorUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

public class OverlayBox extends CVS.LifecycleObject implements FloatSetting
{
    /**
     * Units in display order; the first one carries the box's label as its title, and its
     * collapsed state decides both layout height and painting.
     */
    private CVS.collections.ObjectList children;
    /**
     * Units attached through insertChild wait here until flushRemovals detaches them all from
     * children.
     */
    private CVS.collections.ObjectList removedChildren;
    private String label;
    private Rectangle bounds;
    /**
     * Two pixels above and below the stacked units and none at the sides.
     */
    private Insets padding;
    private ComponentBounds host;
    private FontSizeController owner;
    /**
     * Stays false until loadFrom reads the setting; while it is false, setFontSize ignores size
     * changes from the controller.
     */
    private boolean scaleFont;
    private Font baseFont;
    private Font plainFont;
    private Font boldFont;
    private Color boxBackground;
    private Color borderLight;
    private Color borderDark;
    /**
     * Used only for the background fill; units and border are painted after the original composite
     * has been restored.
     */
    private AlphaComposite overlayComposite;
    private boolean visible;
    private ChildListener childListener;
    public OverlayBox(ComponentBounds host, FontSizeController owner)
    {
        this.host = host;
        this.owner = owner;
        this.children = new CVS.collections.ObjectList(1);
        this.removedChildren = new CVS.collections.ObjectList(1);
        this.label = "";
        this.bounds = new Rectangle();
        this.padding = new Insets(2,0,2,0);
        this.visible = false;
        this.overlayComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.8f);
        this.childListener = new ChildListener(this);
        // Runs while children is still empty, so it only builds the fonts and leaves bounds.width
        // at 0 until a later setBaseFont measures units.
        applyFontSize(owner.getSize());
        this.boxBackground = Color.ORANGE;
        this.borderLight = ColorUtil.lighter(boxBackground);
        this.borderDark = ColorUtil.darker(boxBackground);
        // Registers this box as a FloatSetting target of the controller; release removes it again.
        owner.addTarget(this);
    }
    @Override
    public void release()
    {
        // A second call returns at once, so the units and the list are not released twice.
        if(isReleased2())
            return;
        owner.removeTarget(this);
        for(int i = 0;i < children.size();i++)
        {
            InfoBoxItem unit = (InfoBoxItem)children.get(i);
            unit.removeUnitListener(childListener);
            unit.release();
        }
        children.release();
        host = null;
        super.release();
    }
    public void setLabel(String title)
    {
        this.label = title;
        // Only the first unit shows the title; with no units the label is kept and handed to the
        // first unit attached.
        InfoBoxItem first = (InfoBoxItem)children.first();
        if(first != null)
            first.setTitle(title);
    }
    public String getLabel()
    {
        return(label);
    }
    public boolean isActive()
    {
        InfoBoxItem unit = (InfoBoxItem)children.first();
        return (unit == null) ? false : unit.isExpanded();
    }
    protected InfoBoxItem findChild(String name)
    {
        for(InfoBoxItem unit:(Iterable<InfoBoxItem>)children)
        {
            if((unit != null) && unit.getName().equals(name))
                return unit;
        }
        return null;
    }
    protected void addChild(InfoBoxItem unit)
    {
        attachChild(unit,children.size());
    }
    protected void insertChild(InfoBoxItem unit, int which)
    {
        // The unit is shown at once but also queued in removedChildren, so the next flushRemovals
        // call takes it out again.
        attachChild(unit,which);
        removedChildren.add(unit);
    }
    protected void attachChild(InfoBoxItem unit, int position)
    {
        // Only a unit that becomes the sole child picks up the label; a unit inserted in front of
        // an existing first unit does not.
        if(children.size() == 0)
            unit.setTitle(label);
        children.insert(unit,position);
        unit.addUnitListener(childListener);
        // Fonts are set before layoutChildren reads the unit's size.
        unit.setFont(plainFont);
        unit.setSecondaryFont(boldFont);
        layoutChildren();
    }
    protected void flushRemovals()
    {
        // Each queued unit is detached with its own relayout; the queue is then emptied, so a
        // second call does nothing.
        for(InfoBoxItem removedChild:(Iterable<InfoBoxItem>)removedChildren)
        {
            detachChild(removedChild);
        }
        removedChildren.clear();
    }
    protected void detachChild(InfoBoxItem unit)
    {
        if(unit != null)
        {
            unit.removeUnitListener(childListener);
            // Removal is by identity, so an equal but different unit object stays in the list.
            children.removeIdentity(unit);
            layoutChildren();
        }
    }
    void layoutChildren()
    {
        // Two passes: the first finds the widest shown unit, the second stretches every shown unit
        // to that width and sums their heights.
        int maxWidth = 0;
        int totalH = 0;
        for(int i = 0;i < children.size();i++)
        {
            InfoBoxItem unit = (InfoBoxItem)children.get(i);
            if(unit.isShown())
                maxWidth = Math.max(unit.getSize().width,maxWidth);
        }
        for(int i = 0;i < children.size();i++)
        {
            InfoBoxItem unit = (InfoBoxItem)children.get(i);
            if(unit.isShown())
            {
                unit.setWidth(maxWidth);
                totalH += unit.getBounds().height;
            }
        }
        // A collapsed first unit hides the others, so only its height counts
        InfoBoxItem first = (InfoBoxItem)children.first();
        if((first != null) && first.isCollapsed())
            totalH = first.getBounds().height;
        // The width stays as setBaseFont left it; the height is the summed heights plus top and
        // bottom padding, so shown heights 14, 14 and 20 give 48 + 4 = 52.
        bounds.setSize(bounds.width,totalH + padding.top + padding.bottom);
        // offY is a fixed horizontal inset of 2 and offX the running vertical offset: with the
        // heights above, units land at bounds.y + 2, + 16 and + 30, each bounds.width wide, even
        // when a collapsed first unit set the height.
        int offX = 0;
        int h = 0;
        int w = bounds.width;
        int offY = 2;
        for(int i = 0;i < children.size();i++)
        {
            InfoBoxItem unit = (InfoBoxItem)children.get(i);
            if(unit.isShown())
            {
                h = unit.getBounds().height;
                unit.setBounds(bounds.x + offY,bounds.y + padding.top + offX,w,h);
                offX += h;
            }
        }
    }
    public void setBounds(int x, int y, int width, int height)
    {
        bounds.setLocation(x,y);
        layoutChildren();
    }
    public Rectangle getBounds()
    {
        // The live rectangle is returned, so moving it directly skips clamping and layout.
        return(bounds);
    }
    public int getWidth()
    {
        return((bounds == null) ? 0 : bounds.width);
    }
    public int getHeight()
    {
        return((bounds == null) ? 0 : bounds.height);
    }
    public Rectangle getHostBounds()
    {
        // Null once release has cleared the host.
        return((host == null) ? null : host.getBounds());
    }
    private void clampToHost()
    {
        // Left and top edges are checked before right and bottom, so a box larger than the host is
        // aligned to the host's right or bottom edge and sticks out on the left or top: host x 0
        // and width 100 with box width 120 gives x = -20.
        boolean moved = false;
        int newX = bounds.x;
        int newY = bounds.y;
        Rectangle hostRect = host.getBounds();
        if(newX < hostRect.x)
        {
            newX = hostRect.x;
            moved = true;
        }
        if((newX + bounds.width) > (hostRect.x + hostRect.width))
        {
            newX = hostRect.x + hostRect.width - bounds.width;
            moved = true;
        }
        if(newY < hostRect.y)
        {
            newY = hostRect.y;
            moved = true;
        }
        if((newY + bounds.height) > (hostRect.y + hostRect.height))
        {
            newY = hostRect.y + hostRect.height - bounds.height;
            moved = true;
        }
        // Layout reruns only when the box actually moved.
        if(moved)
        {
            bounds.setLocation(newX,newY);
            layoutChildren();
        }
    }
    public void paint(Graphics g, InteractionMode hoverState)
    {
        if(!visible)
            return;
        // Clamping on every paint pulls the box back inside a host that has shrunk since the last
        // paint.
        clampToHost();
        Rectangle clip = g.getClipBounds();
        Rectangle safeClip = bounds;
        // With a clip, drawing is limited to its overlap with the box and a clip that does not
        // meet the box ends painting here; with no clip the box's own bounds are used.
        if(clip != null)
        {
            if(clip.intersects(bounds))
                safeClip = clip.intersection(bounds);
            else
            {
                if(clip.intersects(bounds) || clip.contains(bounds))
                {
                }
                else
                {
                    return;
                }
            }
        }
        // setClip replaces the current clip instead of narrowing it, which is why the intersection
        // is computed first; the original clip is put back at the end.
        g.setClip(safeClip.x,safeClip.y,safeClip.width,safeClip.height);
        Graphics2D g2d = (Graphics2D)g;
        Composite saveC = g2d.getComposite();
        g2d.setComposite(overlayComposite);
        // In SELECTION mode the fill uses the chart foreground color instead of the configured
        // background.
        if(hoverState == InteractionMode.SELECTION)
            g.setColor(ChartColors.FOREGROUND);
        else
            g.setColor(boxBackground);
        g.fillRect(bounds.x,bounds.y,bounds.width,bounds.height);
        g2d.setComposite(saveC);
        // A collapsed first unit is painted alone, matching the height layoutChildren gave the
        // box; otherwise every unit in the list is asked to paint, shown or not.
        InfoBoxItem first = (InfoBoxItem)children.first();
        if((first != null) && first.isCollapsed())
            first.paint(g,hoverState);
        else
        {
            for(int i = 0;i < children.size();i++)
                ((InfoBoxItem)children.get(i)).paint(g,hoverState);
        }
        paintBorder(g,hoverState);
        if(clip != null)
            g.setClip(clip.x,clip.y,clip.width,clip.height);
        else
            g.setClip(null);
    }
    private void paintBorder(Graphics g, InteractionMode hoverState)
    {
        // Two nested bevels with swapped colors: the outer one is light on top and left and dark
        // on bottom and right, the inner one, one pixel in, is the reverse.
        drawBevel(g,hoverState,bounds.x,bounds.y,bounds.width,bounds.height,             borderLight,borderDark);
        drawBevel(g,hoverState,bounds.x + 1,bounds.y + 1,bounds.width - 2,bounds.height - 2,             borderDark,borderLight);
    }
    private void drawBevel(Graphics g, InteractionMode hoverState, int x, int y, int w, int h, Color top, Color bottom)
    {
        // In SELECTION mode both edge colors become the chart background color.
        if(hoverState == InteractionMode.SELECTION)
            g.setColor(ChartColors.BACKGROUND);
        else
            g.setColor(bottom);
        // The bottom and right lines lie at y + h and x + w, one pixel past a w by h rectangle,
        // while the left and top lines stay at x and y.
        g.drawLine(x,y + h,x + w - 1,y + h);
        g.drawLine(x + w,y + h,x + w,y);
        if(hoverState == InteractionMode.SELECTION)
            g.setColor(ChartColors.BACKGROUND);
        else
            g.setColor(top);
        g.drawLine(x,y + h - 1,x,y);
        g.drawLine(x,y,x + w - 1,y);
    }
    /**
     * dragStartX and dragStartY hold the pointer point the box is anchored to during a drag, and
     * -1 when no drag is active.
     */
    private boolean dragging = false;
    private int dragStartX = -1;
    private int dragStartY = -1;
    /**
     * Returns whether a repaint is needed.
     */
    public boolean onMouseMove(int x, int y)
    {
        if(!bounds.contains(x,y))
        {
            if(wasHovered)
            {
                wasHovered = false;
                // Leaving the box reports a repaint only if isLaidOut says so, and in this class
                // it returns false.
                return(isLaidOut());
            }
            return(false);
        }
        boolean needRepaint = false;
        if(!wasHovered)
        {
            wasHovered = true;
            needRepaint = onHoverEntered();
        }
        for(int i = 0;i < children.size();i++)
        {
            // The unit's call comes before || so every unit sees the move even after an earlier
            // one has asked for a repaint.
            needRepaint = (((InfoBoxItem)children.get(i)).handleDrag(x,y))||needRepaint;
        }
        return(needRepaint);
    }
    public boolean onHoverEntered()
    {
        boolean needRepaint = false;
        for(int i = 0;i < children.size();i++)
        {
            InfoBoxItem unit = (InfoBoxItem)children.get(i);
            Rectangle rect = unit.getBounds();
            // When the pointer first enters the box, each unit gets a point one pixel up and left
            // of its own top-left corner, outside its rectangle.
            needRepaint = (unit.handleDrag(rect.x - 1,rect.y - 1))||needRepaint;
        }
        return(needRepaint);
    }
    private boolean wasHovered = false;
    /**
     * The pointer left the chart: the box is no longer hovered and a drag in progress ends where
     * the box stands. Returns whether anything changed.
     */
    public boolean onExit()
    {
        boolean changed = wasHovered || dragging;
        wasHovered = false;
        if(dragging)
            endDrag(dragStartX,dragStartY);
        return changed;
    }
    public boolean isLaidOut()
    {
        // Always false here, so onMouseMove never asks for a repaint when the pointer leaves the
        // box.
        return false;
    }
    public boolean beginDrag(int x, int y)
    {
        // A drag starts only from a press inside the box, and that press point becomes the anchor.
        if(!bounds.contains(x,y))
            return false;
        dragging = true;
        dragStartX = x;
        dragStartY = y;
        return true;
    }
    public boolean dragTo(int x, int y)
    {
        if(!dragging)
            return false;
        int prevX = bounds.x;
        int prevY = bounds.y;
        // Moves by the pointer's distance from the anchor, then clamps into the host.
        bounds.setLocation(prevX + x - dragStartX,prevY + y - dragStartY);
        clampToHost();
        layoutChildren();
        int newX = bounds.x;
        int newY = bounds.y;
        // The anchor advances only by how far the box really moved, so it keeps a fixed offset
        // from the box corner: box at x 90, width 10, host edge at 100, pointer 95 to 105 leaves
        // box and anchor unchanged, and a move back to 94 shifts the box left by 1.
        dragStartX += newX - prevX;
        dragStartY += newY - prevY;
        int minX = newX;
        int maxX = prevX;
        if(prevX < newX)
        {
            minX = prevX;
            maxX = newX;
        }
        int minY = newY;
        int maxY = prevY;
        if(prevY < newY)
        {
            minY = prevY;
            maxY = newY;
        }
        // A repaint is requested only when the box actually moved, starting at the smaller of the
        // old and new corners.
        if((minX != maxX) || (minY != maxY))
            host.repaint(minX,minY,bounds.x + maxX + bounds.width - minX,bounds.y + maxY + bounds.height - minY);
        // Returns true for every call during a drag, whether or not the box moved.
        return true;
    }
    public boolean endDrag(int x, int y)
    {
        if(!dragging)
            return false;
        // The coordinates are not used; the box stays where dragTo left it.
        dragging = false;
        dragStartX = -1;
        dragStartY = -1;
        return true;
    }
    public boolean handleClick(int x, int y)
    {
        // Any click inside the box is consumed and returns true, whether or not a unit handles it.
        if(!bounds.contains(x,y))
            return false;
        int prevW = bounds.width;
        int prevH = bounds.height;
        for(int i = 0;i < children.size();i++)
        {
            InfoBoxItem unit = (InfoBoxItem)children.get(i);
            // Only the first unit that handles the click acts; relayout follows, and if the box
            // size changed the repaint covers the larger of the old and new width and height from
            // the box's corner, so a shrink leaves no stale area.
            if(unit.handleClick(x,y))
            {
                layoutChildren();
                int newW = bounds.width;
                int newH = bounds.height;
                if((newW != prevW) || (newH != prevH))
                    host.repaint(bounds.x,bounds.y,Math.max(newW,prevW),Math.max(newH,prevH));
                break;
            }
        }
        return true;
    }
    public boolean isOverChildren(int x, int y)
    {
        if(!bounds.contains(x,y))
            return false;
        for(int i = 0;i < children.size();i++)
        {
            // True at the first unit whose handleHover accepts the point; later units are not
            // asked.
            if(((InfoBoxItem)children.get(i)).handleHover(x,y))
                return true;
        }
        return false;
    }
    public boolean hitTest(int x, int y)
    {
        if(!bounds.contains(x,y))
            return false;
        for(int i = 0;i < children.size();i++)
        {
            // True at the first unit whose hitHeader accepts the point, even if the point lies
            // elsewhere in the box.
            if(((InfoBoxItem)children.get(i)).hitHeader(x,y))
                return true;
        }
        return false;
    }
    @Override
    public void setValue(float newSize)
    {
        setFontSize(newSize);
    }
    @Override
    public float getValue()
    {
        // Reports the fixed row height 36, not the font size that setValue changes.
        return getRowHeight();
    }
    @Override
    public void applyFont()
    {
        updateFonts();
    }
    public void setFontSize(float newSize)
    {
        // Ignored while scaleFont is off, and when the size equals the plain font's current size.
        if(scaleFont && (newSize != getFontSize()))
            applyFontSize(newSize);
    }
    public float getFontSize()
    {
        return(plainFont.getSize2D());
    }
    public float getRowHeight()
    {
        return(36f);
    }
    /**
     * Keeps the current point size but takes the family from the controller's font; getFontSize
     * reads the old plain font before it is replaced. Units get the new fonts without being
     * re-measured, and baseFont is left unchanged, so a later applyFontSize rescales the old base
     * font.
     */
    public void updateFonts()
    {
        Font font = owner.getFont();
        plainFont = CVS.ComponentsV2.FontFactory.deriveFontBySizeAndStyle(font,getFontSize(),CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
        boldFont = CVS.ComponentsV2.FontFactory.deriveFontBySizeAndStyle(font,getFontSize(),CVS.ComponentsV2.FontStyle.STYLE_BOLD);
        for(int i = 0;i < children.size();i++)
        {
            InfoBoxItem unit = (InfoBoxItem)children.get(i);
            unit.setFont(plainFont);
            unit.setSecondaryFont(boldFont);
        }
    }
    private void applyFontSize(float size)
    {
        // The first call starts from the default plain font; later calls rescale the existing base
        // font so its family is kept.
        if(baseFont == null)
            baseFont = CVS.ComponentsV2.FontFactory.deriveFontBySize(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN),size);
        else
            baseFont = CVS.ComponentsV2.FontFactory.deriveFontBySize(baseFont,size);
        setBaseFont(baseFont);
    }
    public void setBaseFont(Font f)
    {
        baseFont = f;
        plainFont = CVS.ComponentsV2.FontFactory.deriveFontByStyle(baseFont,CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
        boldFont = CVS.ComponentsV2.FontFactory.deriveFontByStyle(baseFont,CVS.ComponentsV2.FontStyle.STYLE_BOLD);
        int maxWidth = 0;
        for(int i = 0;i < children.size();i++)
        {
            InfoBoxItem unit = (InfoBoxItem)children.get(i);
            unit.setFont(plainFont);
            unit.setSecondaryFont(boldFont);
            if(unit.isShown())
                maxWidth = Math.max(unit.getSize().width,maxWidth);
        }
        // The only place bounds.width changes: the widest shown unit, or 0 with none shown. Units
        // are then placed as in layoutChildren, but the box height and unit widths are not updated
        // here.
        bounds.width = maxWidth;
        int offX = 0;
        int h = 0;
        int w = bounds.width;
        int offY = 2;
        for(int i = 0;i < children.size();i++)
        {
            InfoBoxItem unit = (InfoBoxItem)children.get(i);
            if(unit.isShown())
            {
                h = unit.getBounds().height;
                unit.setBounds(bounds.x + offY,bounds.y + padding.top + offX,w,h);
                offX += h;
            }
        }
    }
    public boolean isVisible()
    {
        return(visible);
    }
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
    public void saveTo(ChartSettings2 options)
    {
        InfoBox settings = options.getInfoBoxSettings();
        settings.setVisible(visible);
        settings.setPositionX(bounds.x);
        settings.setPositionY(bounds.y);
        settings.clearUnits();
        // Remember which units are collapsed, by name
        for(int i = 0;i < children.size();i++)
        {
            InfoBoxItem unit = (InfoBoxItem)children.get(i);
            if(unit.isCollapsed())
                settings.addUnit(unit.getName());
        }
        // options becomes an input listener on every unit; loadFrom removes it from each unit
        // again.
        for(int i = 0;i < children.size();i++)
            ((InfoBoxItem)children.get(i)).addInputListener(options);
    }
    public void loadFrom(ChartSettings2 chartSettings)
    {
        if(chartSettings == null)
            return;
        ChartSettings3 settings = chartSettings.getDrawing();
        boxBackground = settings.getColor("BoxBg");
        borderLight = ColorUtil.lighter(boxBackground);
        borderDark = ColorUtil.darker(boxBackground);
        // BoxTrans is a percentage, so 80 gives alpha 0.8; AlphaComposite.getInstance throws
        // IllegalArgumentException outside 0 to 1, so the setting must stay within 0 to 100.
        float alpha = settings.getInt("BoxTrans") / 100f;
        overlayComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha);
        scaleFont = settings.getBoolean("Info Use scales font size");
        Font font = FontUtils.getEffectiveFont(settings.getInfoFontSettings());
        // With scaleFont on, the configured Font size replaces the info font's own size.
        if(scaleFont)
            font = CVS.ComponentsV2.FontFactory.deriveFontBySize(font,settings.getInt("Font size"));
        setBaseFont(font);
        for(int i = 0;i < children.size();i++)
            ((InfoBoxItem)children.get(i)).removeInputListener(chartSettings);
        InfoBox infoSettings = chartSettings.getInfoBoxSettings();
        CVS.collections.ObjectList list = infoSettings.getUnits();
        // Each saved name resets the layout of the first unit bearing it; names with no matching
        // unit are skipped.
        for(int i = 0;i < list.size();i++)
        {
            String unitName = (String)list.get(i);
            for(int j = 0;j < children.size();j++)
            {
                InfoBoxItem unit = (InfoBoxItem)children.get(j);
                if(unit.getName().equals(unitName))
                {
                    unit.resetLayout();
                    break;
                }
            }
        }
        // The position is restored last, so the following layout uses the new fonts and unit
        // states.
        bounds.setLocation(infoSettings.getPositionX(),infoSettings.getPositionY());
        layoutChildren();
    }
    public CVS.collections.ObjectListView getChildList()
    {
        return children.getView();
    }
    protected Insets getPadding()
    {
        return(padding);
    }
}
