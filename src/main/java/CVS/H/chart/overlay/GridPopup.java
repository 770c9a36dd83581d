/*
 * Draws a table of values from a SummaryGrid in a floating box over the chart, with each column
 * sized to fit its widest text. rebuildLayout measures the cells and stores the sizes in a
 * GridLayout2 that paint reads under the same lock, while update copies fonts and colours from the
 * model into a GridStyle. hitB places the box next to the bar under the pointer, selects that bar
 * and shows the box, hitD moves it while shown, and hitG hides it. While the box is shown the
 * quote feed is paused, and hiding the box resumes the feed.
 */
package CVS.H.chart.overlay;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.algo.AlgoRuntime;
import CVS.algo.Quote;
import CVS.H.a.quote.QuoteProvider;
import CVS.chart.SizeProvider;
import CVS.q.c.layout.ChartHost;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Map;

import qst.trading.params.Value;

/**
 * Draws an informative text grid over the chart.
 */
public class GridPopup extends ChartOverlay implements Refreshable
{
    /**
     * Source of the cell values, styles and colours; its refresher calls refresh when the data
     * changes.
     */
    private SummaryGrid			model;
    
    private GridLayout2			layout;
    
    private GridStyle			style;
    
    private GridTextRenderer	cellRenderer;
    
    /**
     * Both paths are rebuilt from scratch on every paint, so their state between paints does not
     * matter; release empties them.
     */
    private GeneralPath			outline;
    private GeneralPath			headerOutline;
    
    /**
     * Set by hitB and cleared by hitG; paint and hitD do nothing while it is false.
     */
    private boolean				visible;
    
    /**
     * Size and position of the box; paint adds its x and y to the getBounds() origin, so the
     * position is relative to the chart bounds.
     */
    private Rectangle			bounds2;
    
    private AlgoRuntime			owner;

    
    public GridPopup(AlgoRuntime owner)
    {
        this.owner = owner;
        this.visible = false;
        
        // Starts as 300 by 100 at 0,0 until rebuildLayout sets the real size.
        this.bounds2 = new Rectangle(300, 100);
        
        this.model = new SummaryGrid(owner);
        this.cellRenderer = new GridTextRenderer(this.model);
        
        this.outline = new GeneralPath();
        this.headerOutline = new GeneralPath();
        
        this.style = new GridStyle(this);
        // The font size follows the model's row height, and update rebuilds the fonts whenever
        // that height changes.
        this.style.fontSize = this.model.getRowHeight();
        Font plain = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.style.plainFont = FontFactory.deriveFontBySize(plain, this.style.fontSize);
        Font bold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        this.style.boldFont = FontFactory.deriveFontBySize(bold, this.style.fontSize);
        this.style.headerColor = this.model.getGridColor();
        this.style.bodyColor = this.model.getBackgroundColor();
        // Opacity 0 goes with a null composite, the same rule update applies.
        this.style.opacity = 0;
        this.style.opacityComposite = null;
        
        this.layout = new GridLayout2(this);
        this.layout.columnCount = 0;
        this.layout.rowCount = 0;
        this.layout.columnGap = 0;
        this.layout.rowGap = 0;
        this.layout.padding = 0;
        this.layout.rowHeight = 0;
        this.layout.columnWidths = new int[0];
        // The layout has to exist before rebuildLayout() writes into it and before the listener
        // can fire refresh().
        this.rebuildLayout();
        
        // Registered last, once model, style and layout are ready; release removes this listener
        // before it releases the model.
        this.model.getRefresher().addRefreshable(this);
    }

    /**
     * The released check turns a second call into a no-op, so the listener is not removed and the
     * model not released twice.
     */
    @Override
    public void release()
    {
        if (this.isReleased2())
        {
            return;
        }
        
        GridPopup This = this;
        This.model.getRefresher().removeRefreshable(this);
        
        this.model.release();
        this.cellRenderer.release();
        
        this.outline.reset();
        this.headerOutline.reset();
        
        this.owner	= null;
        
        super.release();
    }
    
    /**
     * Measures every cell to get the column widths, then stores them with a fixed padding of 5,
     * column gap of 10 and row gap of 5 and resizes the box. A column is at least 50 pixels wide
     * and grows to the widest string in it, measured with bold metrics for bold cells and plain
     * metrics otherwise; null cells do not count.
     */
    private void rebuildLayout()
    {
        SummaryGrid m = this.model;
        if (m == null)
        {
            return;
        }
        
        int rowCount = m.getRowCount();
        int columnCount = m.getColumnCount();
        GridLayout2 lay2 = this.layout;
        GridStyle style = this.style;
        
        FontMetrics plainFm = FallbackFont.getMetrics(style.plainFont);
        FontMetrics boldFm = FallbackFont.getMetrics(style.boldFont);
        
        int[] columnWidths = new int[columnCount];
        
        for (int c = 0; c < columnCount; c++)
        {
            int columnWidth = 50;
            for (int r = 0; r < rowCount; r++)
            {
                Value value = m.getCellValue(r, c);
                
                if (value != null)
                {
                    String str = value.toString();
                    FontMetrics fm = null;
                    
                    CVS.H.chart.overlay.FontStyle fs2 = m.getCellFontStyle(r, c);
                    if (fs2 == CVS.H.chart.overlay.FontStyle.BOLD)
                    {
                        fm = boldFm;
                    }
                    else
                    {
                        fm = plainFm;
                    }
                    
                    columnWidth = Math.max(columnWidth, fm.stringWidth(str));
                }
            }
            columnWidths[c] = columnWidth;
        }
        
        final int padding = 5;
        int columnGap = 10;
        int rowGap = 5;
        
        // Example: two columns of 50 and 80 give 2*5 + 10*1 + 130 = 150. With no columns the gap
        // term is negative and the width comes out as 10 - 10 = 0.
        int gridWidth = 2 * padding + columnGap * (columnWidths.length - 1);
        for (int cW : columnWidths)
        {
            gridWidth += cW;
        }
        
        // One row height fits either font, so bold and plain rows line up.
        int metricsHeight = Math.max(boldFm.getHeight(), plainFm.getHeight());
        
        // Written under the lock that paint takes, so paint never mixes widths from one rebuild
        // with counts from another.
        synchronized(this.layout)
        {
            lay2.columnWidths = columnWidths;
            lay2.rowHeight = metricsHeight;
            lay2.columnGap = columnGap;
            lay2.rowGap = rowGap;
            // columnCount receives the model's row count and rowCount its column count; paint
            // reads them the same way, using rowCount as the number of columns and columnCount as
            // the number of rows, so both sides must change together.
            lay2.columnCount = rowCount;
            lay2.rowCount = columnCount;
            lay2.padding = padding;
            
            // Example: 3 rows of height 14 give 2*5 + 5*2 + 14*3 = 62; with no rows the result is
            // 10 - 5 = 5.
            int computedHeight = 2 * padding + rowGap * (rowCount - 1) + (metricsHeight * (rowCount));
            this.resize(gridWidth, computedHeight);
        }
    }
    
    /**
     * Paints the box in four steps on the chart's graphics: body fill, header strip, light grey
     * border, then the cell text column by column. Nothing is drawn while the box is hidden, or
     * when there is no context or no model.
     */
    @Override
    public void paint(Graphics g0)
    {
        if (!this.visible)
        {
            return;
        }
        
        if (this.getContext() == null)
        {
            return;
        }
        
        SummaryGrid grid = this.model;
        if (grid == null)
        {
            return;
        }
        
        Rectangle out = this.getBounds();
        Rectangle in = this.getBounds3();
        
        // coordinates relative to the chart.
        int x0 = out.x + in.x;
        int y0 = out.y + in.y;
        
        Graphics2D g = (Graphics2D)g0;
        this.outline.reset();
        // The outline traces the box with each corner cut off by a 2 pixel diagonal.
        this.outline.moveTo(x0 + 2, y0);
        this.outline.lineTo(x0 + in.width - 2, y0);
        this.outline.lineTo(x0 + in.width, y0 + 2);
        this.outline.lineTo(x0 + in.width, y0 + in.height - 2);
        this.outline.lineTo(x0 + in.width - 2, y0 + in.height);
        this.outline.lineTo(x0 + 2, y0 + in.height);
        this.outline.lineTo(x0, y0 + in.height - 2);
        this.outline.lineTo(x0, y0 + 2);
        this.outline.lineTo(x0 + 2, y0);
        this.outline.closePath();
        
        /**
         * Step 1: draw the background rectangle.
         */
        g.setPaint(this.style.bodyColor);
        g.fill(this.outline);
        
        /**
         * Step 2: draw the header region.
         */
        synchronized(this.layout)
        {
            if (this.layout.columnWidths.length > 0)
            {
                int hx0 = out.x + in.x;
                // The header covers the first column plus half the column gap; with padding 5,
                // width 50 and gap 10 it is 5 + 50 - 1 + 5 = 59 pixels wide. Only its left corners
                // are cut, so its right edge meets the body squarely.
                int hw = this.layout.padding + this.layout.columnWidths[0] - 1 + (this.layout.columnGap >> 1);
                int hy0 = out.y + in.y;
                int hh = in.height;
                
                this.headerOutline.reset();
                this.headerOutline.moveTo(hx0 + 2, hy0);
                this.headerOutline.lineTo(hx0 + hw, hy0);
                this.headerOutline.lineTo(hx0 + hw, hy0 + hh);
                this.headerOutline.lineTo(hx0 + 2, hy0 + hh);
                this.headerOutline.lineTo(hx0, hy0 + hh - 2);
                this.headerOutline.lineTo(hx0, hy0 + 2);
                this.headerOutline.lineTo(hx0 + 2, hy0);
                this.headerOutline.closePath();
                
                g.setPaint(this.style.headerColor);
                g.fill(this.headerOutline);
            }
        }
        // The border is stroked after both fills, so it stays visible over the header colour.
        g.setPaint(Color.LIGHT_GRAY);
        
        /**
         * Step 3: draw the border.
         */
        g.draw(this.outline);
        
        Font plainFont = this.style.plainFont;
        Font boldFont = this.style.boldFont;
        FontMetrics plainFm = FallbackFont.getMetrics(plainFont);
        FontMetrics boldFm = FallbackFont.getMetrics(boldFont);
        
        RenderingHintsCache hCache = RenderingHintsCache.getInstance();
        // Desktop text hints are applied only for the text; the saved hints are put back at the
        // end so later layers draw with their own settings.
        Map saved = hCache.getHints(g);
        hCache.setHints(g, hCache.getDesktopHints());
        
        synchronized(this.layout)
        {
            // column by column, each column top to bottom
            int rowHeight = this.layout.rowHeight;
            
            int rowY;
            int colX = out.x + in.x + this.layout.padding;
            
            /**
             * Step 4: draw content.
             */
            int c = 0;
            // c walks the columns: layout.rowCount holds the model's column count and equals
            // columnWidths.length, so the index stays in range.
            while (c < this.layout.rowCount)
            {
                int columnWidth = this.layout.columnWidths[c];
                
                rowY = out.y + in.y + this.layout.padding;
                
                int r = 0;
                while (r < this.layout.columnCount)
                {
                    CVS.H.chart.overlay.FontStyle fs2 = grid.getCellFontStyle(r, c);
                    Font font = plainFont;
                    FontMetrics fm = plainFm;
                    
                    if (fs2 == CVS.H.chart.overlay.FontStyle.BOLD)
                    {
                        font = boldFont;
                        fm = boldFm;
                    }
                    
                    // Each cell gets a slot of rowHeight by columnWidth at colX, rowY; its value,
                    // colour and alignment come straight from the model for that cell.
                    this.cellRenderer.drawValue(g0, colX, rowY, 
                            rowHeight, columnWidth, 
                            grid.getCellValue(r, c), font, fm,
                            grid.getCellColor(r, c), 
                            grid.getCellAlignment(r, c));
                    // Rows step down by the row height plus the row gap; the next column starts
                    // after this column's width plus the column gap.
                    rowY = rowY + rowHeight + this.layout.rowGap;
                    r++;
                }
                
                colX = colX + columnWidth + this.layout.columnGap;
                c++;
            }
            
        }
        hCache.setHints(g, saved);
    }
    
    /**
     * Changes the size, then clamps the current position again so the new box still fits inside
     * the chart bounds.
     */
    protected void resize(int width, int height)
    {
        this.bounds2.setSize(width, height);
        this.clampLocation(this.bounds2.x, this.bounds2.y);
    }
    
    protected Rectangle getBounds3()
    {
        return this.bounds2;
    }
    
    /**
     * Clamps the position into the host bounds, using only their width and height. The right and
     * bottom limits are applied before the left and top ones, so a box larger than the bounds ends
     * up at 0; for example width 200, box 300 and x 50 give 200 - 300 = -100, then 0.
     */
    protected void clampLocation(int x, int y)
    {
        Rectangle bounds = this.getBounds();

        if (x + this.bounds2.width > bounds.width)
        {	x = bounds.width - this.bounds2.width;	}
        if (y + this.bounds2.height > bounds.height)
        {	y = bounds.height - this.bounds2.height;	}
        
        if (x < 0)
        {	x = 0;	}
        if (y < 0)
        {	y = 0;	}
        
        this.bounds2.setLocation(x, y);
    }
    
    /**
     * While the box is shown it follows the pointer: x snaps to the pixel of the bar under the
     * pointer, that bar is selected in the summary, and the box moves there. Always returns false.
     */
    @Override
    public boolean hitD(int x, int y)
    {
        if (this.visible)
        {
            ChartHost host = this.getHost();
            if (host == null)
            {
                return false;
            }
            SizeProvider axis = host.getAxis();
            if (axis == null)
            {
                return false;
            }
            int index = axis.toIndex(x);
            x = axis.toPixel(index);
            
            int mappedY = axis.convert(axis.convert(y));
            
            Rectangle canvasBounds = this.getBounds();
            // Keeps the box inside the bounds horizontally: first not left of the left edge, then
            // not past the right edge.
            if (canvasBounds.x > x)		{	x = canvasBounds.x;	}
            if (canvasBounds.x + canvasBounds.width < x + this.bounds2.width)
            {	x = canvasBounds.x + canvasBounds.width - this.bounds2.width;	}
            
            int nextY = canvasBounds.y + canvasBounds.height - this.bounds2.height;
            // The box goes to whichever side is farther from the pointer. Example: bounds y 0,
            // height 400, box height 100; at mappedY 300 the distance from the top (300) exceeds
            // that from the bottom (100), so the box sits at the top, while at 100 it sits at 300,
            // the bottom.
            if (mappedY - canvasBounds.y > canvasBounds.y + canvasBounds.height - mappedY)
            {
                // use top position.
                nextY = canvasBounds.y;
            }
            
            this.model.getSummary().selectBar(index);
            
            this.bounds2.setLocation(x, nextY);
        }
        
        return false;
    }

    /**
     * Same placement as hitD, done whether or not the box is shown; afterwards the box is made
     * visible and the quote feed paused. Returns false.
     */
    @Override
    public boolean hitB(int x, int y)
    {
        ChartHost host = this.getHost();
        if (host == null)
        {
            return false;
        }
        SizeProvider axis = host.getAxis();
        if (axis == null)
        {
            return false;
        }
        int index = axis.toIndex(x);
        x = axis.toPixel(index);
        
        int mappedY = axis.convert(axis.convert(y));
        
        Rectangle canvasBounds = this.getBounds();
        if (canvasBounds.x > x)		{	x = canvasBounds.x;	}
        if (canvasBounds.x + canvasBounds.width < x + this.bounds2.width)
        {	x = canvasBounds.x + canvasBounds.width - this.bounds2.width;	}
        
        int nextY = canvasBounds.y + canvasBounds.height - this.bounds2.height;
        if (mappedY - canvasBounds.y > canvasBounds.y + canvasBounds.height - mappedY)
        {
            // use top position.
            nextY = canvasBounds.y;
        }
        
        this.model.getSummary().selectBar(index);
        
        this.bounds2.setLocation(x, nextY);
        
        this.visible = true;
        
        this.showPopup();
        return false;
    }

    /**
     * Hides the box and resumes the quote feed, even when the box was already hidden; returns
     * false.
     */
    @Override
    public boolean hitG(int x, int y)
    {
        this.visible = false;
        
        this.hidePopup();
        
        return false;
    }


    /**
     * Called by the model's refresher: measures the current cells again, then notifies the host.
     */
    @Override
    public void refresh()
    {
        this.rebuildLayout();
        this.notifyHost();
    }
    
    /**
     * Notifies the host without measuring the cells again.
     */
    @Override
    public void reset()
    {
        this.notifyHost();
    }
    
    /**
     * Copies row height, grid colour, background colour and padding from the model into the style,
     * and notifies the host only if any of them changed. It does not call rebuildLayout, so the
     * column widths stay as measured until the next refresh.
     */
    public void update()
    {
        SummaryGrid grid = this.model;
        if (grid == null)
        {
            return;
        }
        
        boolean appearanceUpdated = false;
        GridStyle style = this.style;
        
        if (style.fontSize != grid.getRowHeight())
        {
            style.fontSize = grid.getRowHeight();
            Font plain = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            style.plainFont = FontFactory.deriveFontBySize(plain, style.fontSize);
            // Here the bold font is derived from the new plain font, whereas the constructor
            // starts from the default bold font.
            style.boldFont = FontFactory.deriveFontByStyle(style.plainFont, FontStyle.STYLE_BOLD);
            appearanceUpdated = true;
        }
        
        if (!style.headerColor.equals(grid.getGridColor()))
        {
            style.headerColor = grid.getGridColor();
            appearanceUpdated = true;
        }
        
        if (!style.bodyColor.equals(grid.getBackgroundColor()))
        {
            style.bodyColor = grid.getBackgroundColor();
            appearanceUpdated = true;
        }
        
        // Opacity is taken from the model's padding value as a percentage: 40 gives an alpha of
        // 0.4, and 0 drops the composite.
        if (style.opacity != grid.getPadding())
        {
            style.opacity = grid.getPadding();
            style.opacityComposite = (style.opacity == 0) ? null 
                    : AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ((float) style.opacity / 100f));
            appearanceUpdated = true;
        }
        
        if (appearanceUpdated)
        {
            this.notifyHost();
        }
    }
    
    /**
     * Pauses the feed behind the owner's quote when that feed is a QuoteProvider; after release
     * the owner is null and nothing happens.
     */
    private void showPopup()
    {
        AlgoRuntime owner = this.owner;
        if (owner == null)
        {
            return;
        }
        
        Object feed = ((Quote) owner.quote()).getFeed();
        if (feed instanceof QuoteProvider)
        {
            QuoteProvider qp = (QuoteProvider)feed;
            qp.pause();
        }
    }
    
    /**
     * Resumes the feed that showPopup paused, under the same conditions.
     */
    private void hidePopup()
    {
        AlgoRuntime owner = this.owner;
        if (owner == null)
        {
            return;
        }
        
        Object feed = ((Quote) owner.quote()).getFeed();
        if (feed instanceof QuoteProvider)
        {
            QuoteProvider qp = (QuoteProvider)feed;
            qp.resume();
        }
    }
}
