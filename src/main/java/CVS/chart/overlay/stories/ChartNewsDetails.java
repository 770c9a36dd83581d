/*
 * Builds and paints the details popup for one news bar: a date header, the stories of the current
 * page, and a pager bar when the stories span more than one page. The constructor loads the
 * stories, wraps each story of the current page in an ItemView, computes width and height, and
 * then registers with the page model so that onPageChanged can swap the views and recompute the
 * height. The owner must call setPosition before paint and before passing pointer events, because
 * both the outline and the hit tests use the stored x and y. Paging, painting, pointer handling
 * and release all hold the items list's monitor.
 */
package CVS.chart.overlay.stories;

import CVS.LifecycleObject;
import CVS.chart.details.DetailsStyle;
import CVS.chart.details.NewsBar;
import CVS.collections.ObjectList;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

class ChartNewsDetails extends LifecycleObject implements PagingListener
{
    /**
     * Top-left corner set by setPosition; paint and every hit test read it.
     */
    private int x, y;
    private int width, height;
    /**
     * Gap in pixels around and between the blocks; layout and relayout both set it to 10.
     */
    private int padding;
    private ChartNewsStyle style;
    private GeneralPath outline;
    private ChartNewsStories stories;
    private ChartNewsHeader header;
    /**
     * ItemView objects for the current page only, in page order.
     */
    private ObjectList items;
    private PagerBar sources;
    /**
     * Set while the last onMove fell inside the popup; the first move outside clears it.
     */
    private boolean hovered;
    private DetailsStyle theme;

    public ChartNewsDetails(NewsBar chart, DetailsStyle theme)
    {
        this.theme = theme;

        stories = new ChartNewsStories(chart, theme);
        outline = new GeneralPath();

        style = new ChartNewsStyle(theme);
        header = new ChartNewsHeader(stories.getHeader(), style);

        // Retrieve current page:
        PageModel cm = stories.getCounter();
        // First and last are inclusive indexes, so a page with first 5 and last 9 gives 5 views.
        int first = cm.getFirstIndex(cm.getCurrentPage());
        int last = cm.getLastIndex(cm.getCurrentPage());

        items = new ObjectList(last-first+1);
        for(int i=first; i<=last; i++)
        {
            // getItem counts from the end of the copied news list, so index 0 is the last news
            // entry.
            items.add(new ItemView(stories.getItem(i), style, theme));
        }

        sources = new PagerBar(cm, style);

        layout();
        // Registered only after the views and sizes exist; release removes this listener first.
        cm.addListener(this);
    }

    @Override
    public void release()
    {
        if(isReleased2()) return;

        // Unregistering before freeing the views stops a page change from rebuilding items during
        // release.
        stories.getCounter().removeListener(this);

        sources.release();

        synchronized(items)
        {
            for(int i=0; i<items.size(); i++)
            {
                ItemView item = (ItemView)items.get(i);
                item.release();
            }

            items.release();
        }

        header.release();

        stories.release();

        theme = null;
        super.release();
    }

    /**
     * Width is the widest of the header, the items and the pager (the pager counts only when there
     * are several pages), capped at 300, plus padding on both sides. Height is the header height,
     * plus padding and height for each item, plus the pager, plus bottom padding. Example: header
     * 180 and items 250 and 350 give iw 300 and width 320; a header of 30 with item heights 40 and
     * 60 and no pager gives a height of 30+10+40+10+60+10 = 160.
     */
    private void layout()
    {
        // Calculate dimensions:
        padding = 10;
        int maxWidth = 300;
        int iw = header.getWidth();
        
        if(sources.isMultiPage())
        {
            iw = Math.max(iw, sources.getPrefWidth());
        }

        for(int i=0; i<items.size(); i++)
        {
            ItemView item = (ItemView)items.get(i);
            iw = Math.max(iw, item.getWidth());
        }

        // Once the cap applies, every item is laid out again to 300, including items that were
        // already narrower.
        if(iw > maxWidth)
        {
            iw = maxWidth;
            for(int i=0; i<items.size(); i++)
            {
                ItemView item = (ItemView)items.get(i);
                item.layout(maxWidth);
            }
        }

        // The header spans the full width, while the pager and the item hit areas get the inner
        // width.
        iw = iw + padding + padding;
        header.setWidth(iw);

        if(sources.isMultiPage())
        {
            sources.setWidth(iw-padding-padding);
        }

        for(int i=0; i<items.size(); i++)
        {
            ItemView item = (ItemView)items.get(i);
            item.setHitWidth(iw-padding-padding);
        }

        width = iw;

        // Calculate vertical layout:
        int ih = header.getHeight();
        for(int i=0; i<items.size(); i++)
        {
            ItemView item = (ItemView)items.get(i);
            ih = ih + padding + item.getHeight();
        }

        if(sources.isMultiPage())
        {
            ih = ih + padding + sources.getPrefHeight();
        }

        height = ih + padding;
    }

    /**
     * Called after a page change and after setChart; the header is not measured again here.
     */
    private void relayout()
    {
        // Calculate dimensions:
        padding = 10;
        // Keeps the width from layout; wider items are re-wrapped to it, then the item hit widths
        // and the height are recomputed.
        int iw = width;
        iw = iw - padding - padding;
        for(int i=0; i<items.size(); i++)
        {
            ItemView item = (ItemView)items.get(i);
            if(item.getWidth() > iw)
            {
                item.layout(iw);
            }
            item.setHitWidth(iw);
        }

        // Calculate vertical layout:
        int ih = header.getHeight();
        for(int i=0; i<items.size(); i++)
        {
            ItemView item = (ItemView)items.get(i);
            ih = ih + padding + item.getHeight();
        }

        if(sources.isMultiPage())
        {
            ih = ih + padding + sources.getPrefHeight();
        }

        height = ih + padding;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void paint(Graphics g)
    {
        Graphics2D g2d = (Graphics2D)g;

        // Draw outline:
        outline.reset();
        // The outline is the popup rectangle with a 2-pixel diagonal cut at each corner; with x 0
        // and width 100, the top edge runs from 2 to 98.
        outline.moveTo(x+2, y);
        outline.lineTo(x+width-2, y);
        outline.lineTo(x+width, y+2);
        outline.lineTo(x+width, y+height-2);
        outline.lineTo(x+width-2, y+height);
        outline.lineTo(x+2, y+height);
        outline.lineTo(x, y+height-2);
        outline.lineTo(x, y+2);
        outline.lineTo(x+2, y);
        outline.closePath();

        // Paint background:
        g2d.setPaint(style.getStoriesBackground());
        // The background is filled first, the header is painted over it, and the border is drawn
        // last so that the header does not cover the border.
        g2d.fill(outline);

        // Draw date header:
        header.paint(g2d, x, y);

        // Draw the border:
        g2d.setPaint(style.getBorderColor());
        g2d.draw(outline);

        int ix = x + padding;
        // Items start one padding below the header's content height.
        int iy = y + padding + header.getContentHeight();

        // Draw the stories:
        synchronized(items)
        {
            for(int i=0; i<items.size(); i++)
            {
                ItemView item = (ItemView)items.get(i);
                item.drawItem(g2d, ix, iy);
                // Each item advances by its hit height plus padding, which leaves the pager below
                // the last item.
                iy = iy + padding + item.getHitHeight();
            }
        }

        // Draw the pager:
        if(sources.isMultiPage())
        {
            sources.drawBar(g2d, ix, iy);
        }
    }

    /**
     * The bounds test is inclusive on all four edges.
     */
    public boolean onMove(int x, int y)
    {
        boolean used = false;
        if(x < this.x ||
            x > (this.x + width) ||
            y < this.y ||
            y > (this.y + height))
        {
            // Check hover:
            if(hovered)
            {
                // Only the move that leaves the popup reports use, so the caller gets one signal
                // to repaint.
                used = true;
                hovered = false;
            }

            return used;
        }

        hovered = true;
        // Update sources pager:
        used = sources.hoverAt(x, y) || used;

        // Update stories:
        synchronized(items)
        {
            for(int i=0; i<items.size(); i++)
            {
                ItemView item = (ItemView)items.get(i);
                // The call sits to the left of ||, so every item's hoverAt runs even after an
                // earlier one reported use, and each item updates its own hover state.
                used = item.hoverAt(x, y) || used;
            }
        }

        return used;
    }

    /**
     * A press outside the bounds returns false without touching the pager or the items.
     */
    public boolean onPress(int x, int y)
    {
        boolean used = false;
        if(x < this.x ||
            x > (this.x + width) ||
            y < this.y ||
            y > (this.y + height))
        {
            return used;
        }

        // Update sources pager:
        used = sources.pressAt(x, y) || used;

        // Update stories:
        synchronized(items)
        {
            for(int i=0; i<items.size(); i++)
            {
                ItemView item = (ItemView)items.get(i);
                used = item.pressAt(x, y) || used;
            }
        }

        return used;
    }

    public boolean onRelease(int x, int y)
    {
        boolean used = false;
        if(x < this.x ||
            x > (this.x + width) ||
            y < this.y ||
            y > (this.y + height))
        {
            return used;
        }

        // Update sources pager:
        used = sources.releaseAt(x, y) || used;

        // Update stories:
        synchronized(items)
        {
            for(int i=0; i<items.size(); i++)
            {
                ItemView item = (ItemView)items.get(i);
                used = item.releaseAt(x, y) || used;
            }
        }

        return used;
    }

    /**
     * A drag inside the bounds is passed to clickAt on the pager and on each item, and all of them
     * are called.
     */
    public boolean onDrag(int x, int y)
    {
        boolean used = false;
        if(x < this.x ||
            x > (this.x + width) ||
            y < this.y ||
            y > (this.y + height))
        {
            return used;
        }

        // Update sources pager:
        used = sources.clickAt(x, y) || used;

        // Update stories:
        synchronized(items)
        {
            for(int i=0; i<items.size(); i++)
            {
                ItemView item = (ItemView)items.get(i);
                used = item.clickAt(x, y) || used;
            }
        }

        return used;
    }

    /**
     * The page argument is ignored; first and last come from the model's current page.
     */
    @Override
    public void onPageChanged(int page)
    {
        // Retrieve current page:
        PageModel cm = stories.getCounter();
        int first = cm.getFirstIndex(cm.getCurrentPage());
        int last = cm.getLastIndex(cm.getCurrentPage());

        // Replace stories of the page:
        synchronized(items)
        {
            for(int i=0; i<items.size(); i++)
            {
                ItemView item = (ItemView)items.get(i);
                // Old views are released before the list is cleared, so each view is released only
                // once.
                item.release();
            }

            items.clear();

            for(int i=first; i<=last; i++)
            {
                items.add(new ItemView(stories.getItem(i), style, theme));
            }
        }

        // Re-layout the dimensions:
        relayout();
    }

    public boolean isHovered()
    {
        return hovered;
    }

    /**
     * Reloads the stories for the new bar and recomputes the height at the current width.
     */
    public void setChart(NewsBar chart)
    {
        // Reload stories:
        stories.reload(chart);

        // Re-layout the dimensions:
        relayout();
    }
}
