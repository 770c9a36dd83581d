/*
 * Groups a title, a preview triangle and a clear icon into one chart slot and routes geometry,
 * painting and mouse handling to them. The panel is 44 pixels high while idle and grows to 60 when
 * the pointer enters, at which point the preview and clear items become visible; each size change
 * is reported to the host's owner. Mouse input runs press then release through hitTestAction and
 * hitTestSlot, and the title is tried first in every hit test.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class SlotPanel extends LifecycleObject {
    
    /**
     * Starts at 60 by 60 so the children are laid out against the expanded size; updateSize then
     * shrinks it to 44 high.
     */
    Rectangle bounds = new Rectangle(0, 0, 60, 60);

    private SlotTitle title;
    private PreviewTriangle preview;
    private ClearIcon clearIcon;
    
    private boolean selected;

    final PrimitiveGroup host;

    public SlotPanel(PrimitiveGroup host, ChartSlot model)
    {
        super();
        this.host = Objects.requireNonNull(host);

        title = new SlotTitle(host, model);
        preview = new PreviewTriangle(host, model);
        clearIcon = new ClearIcon(host, model);

        // With offset 2 the title sits at (2, 2) sized 56 by 40 and the preview at (2, 44) sized
        // 27 by 14, from (60-6)/2 and 60-40-6. The clear icon sits at (31, 44) with the same size,
        // so the lower row lies below the 44-pixel idle height.
        int offset = 2;

        title.setLocation(offset, offset);
        title.setSize(bounds.width - (offset << 1), 40);

        preview.setLocation(title.getX(), title.getY() + title.getHeight() + offset);
        preview.setSize((bounds.width - 3 * offset) / 2, bounds.height - title.getHeight() - 3 * offset);

        clearIcon.setLocation(preview.getX() + preview.getWidth() + offset, preview.getY());
        clearIcon.setSize(preview.getWidth(), preview.getHeight());
        
        updateSize();
    }
    
    @Override
    public void release()
    {
        if (isReleased2())
            return;
        
        title.release();
        preview.release();
        clearIcon.release();
        
        super.release();
    }    
    
    public int getX()
    {
        return bounds.x;
    }

    public int getY()
    {
        return bounds.y;
    }

    public int getWidth()
    {
        return bounds.width;
    }

    public int getHeight()
    {
        return bounds.height;
    }

    public void setLocation(int x, int y)
    {
        // Children keep their own absolute positions, so they are moved by the panel's change in
        // location rather than set directly.
        int dx = x - bounds.x;
        int dy = y - bounds.y;

        bounds.setLocation(x, y);
        
        /*
         * Move the child items by the same offset as the panel.
         */
        title.setLocation(title.getX() + dx, title.getY() + dy);
        preview.setLocation(preview.getX() + dx, preview.getY() + dy);
        clearIcon.setLocation(clearIcon.getX() + dx, clearIcon.getY() + dy);
    }

    private void updateSize()
    {
        if (selected) {
            bounds.setSize(60, 60);
        } else {
            bounds.setSize(60, 44);
        }

        SlotHost owner = host.getOwner();
        if (owner != null) {
            owner.markChanged();
        }
    }

    /**
     * Returns the smallest value any child reports, so paintScaled can give all three children one
     * common size.
     */
    public float measureHeight(Graphics graphics)
    {
        float tmp, minHeight;

        tmp = title.measure(graphics);
        minHeight = tmp;
        tmp = preview.measure(graphics);
        minHeight = Math.min(minHeight, tmp);
        tmp = clearIcon.measure(graphics);
        minHeight = Math.min(minHeight, tmp);

        return minHeight;
    }

    public void paintScaled(Graphics graphics, float height)
    {
        title.paintExtra(graphics, height);
        preview.paintExtra(graphics, height);
        clearIcon.paintExtra(graphics, height);
    }

    public void paintState(Graphics graphics, InteractionMode state)
    {
        title.paint(graphics, state);
        preview.paint(graphics, state);
        clearIcon.paint(graphics, state);
    }

    public boolean isSelected()
    {
        return selected;
    }
    
    public boolean updateSelection(int x, int y)
    {
        // While not selected and outside the panel there is nothing to update, so hover state is
        // left alone and false is returned.
        boolean current = bounds.contains(x, y);
        
        if (!selected && !current)
            return false;
        
        boolean before = selected;

        title.updateHover(x, y);
        preview.updateHover(x, y);
        clearIcon.updateHover(x, y);

        selected = current;
        if (selected != before) {
            preview.setVisible(selected);
            clearIcon.setVisible(selected);
            
            updateSize();
        }

        // True while the pointer is inside or has just left, telling the caller that a repaint is
        // needed.
        return selected || before;
    }
    
    public boolean isDirty()
    {
        // Returns at the first child whose clearHover reports true, so later children are not
        // cleared in that call.
        if (title.clearHover())
            return true;
        if (preview.clearHover())
            return true;
        if (clearIcon.clearHover())
            return true;

        return false;
    }
    
    public boolean hitTestDetail(int x, int y)
    {
        if (!bounds.contains(x, y))
            return false;
        if (title.clickAt(x, y))
            return true;
        if (preview.clickAt(x, y))
            return true;
        if (clearIcon.clickAt(x, y))
            return true;

        return false;
    }
    
    public boolean hasContent()
    {
        return (title.isPressed() 
            || preview.isPressed() 
            || clearIcon.isPressed()
        );
    }
    
    public boolean hitTestAction(int x, int y)
    {
        if (!bounds.contains(x, y))
            return false;
        if (title.press(x, y))
            return true;
        if (preview.press(x, y))
            return true;
        if (clearIcon.press(x, y))
            return true;
        
        return false;
    }

    public boolean hitTestSlot(int x, int y)
    {
        // A release only counts when some child recorded a press first.
        if (!hasContent())
            return false;

        if (title.releasePress(x, y))
            return true;
        if (preview.releasePress(x, y))
            return true;
        if (clearIcon.releasePress(x, y))
            return true;

        return false;
    }
}
