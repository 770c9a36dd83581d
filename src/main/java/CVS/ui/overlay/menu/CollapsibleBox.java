/*
 * Draws a box with the selected item's text and an arrow, and owns a DropdownList that it places
 * below or above itself depending on the ItemList's direction. The ItemList's dirty flag holds the
 * open state: setExpanded writes it, and painting, the arrow choice and most input routing read
 * it. Input goes to the box first and reaches the dropdown only when the box misses and the list
 * is open; isHitDrag forwards whenever the box misses, and isHitRadius always asks both while
 * open. The box size comes from the widest item text in the current font, and that width is passed
 * on to the dropdown.
 */
package CVS.ui.overlay.menu;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.q.c.layout.Region;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

public class CollapsibleBox extends Region
{

    /**
     * Grid used by drawArrow while the list is open: each nonzero cell is plotted as one pixel,
     * the row index giving the y offset and the column index the x offset.
     */
    private byte[][] arrowUp = new byte[][] {
        {
            0, 0, 0, 1, 0, 0, 0
        },
        {
            0, 0, 1, 0, 1, 0, 0
        },
        {
            0, 1, 0, 0, 0, 1, 0
        },
        {
            1, 0, 0, 0, 0, 0, 1
        }
    };

    /**
     * Grid drawn the same way as arrowUp, used while the list is closed.
     */
    private byte[][] arrowDown = new byte[][] {
        {
            1, 0, 0, 0, 0, 0, 1
        },
        {
            0, 1, 0, 0, 0, 1, 0
        },
        {
            0, 0, 1, 0, 1, 0, 0
        },
        {
            0, 0, 0, 1, 0, 0, 0
        }
    };
    /**
     * Area the selected value is drawn in; setLocation puts it 4 pixels in from the box's left
     * edge, updateBounds sets its size, and the text baseline sits on its bottom edge.
     */
    private Rectangle textBounds;
    private DropdownList dropdown;
    private ItemList config;
    private Font font;

    public CollapsibleBox(final ItemList config)
    {
        this.config = config;
        textBounds = new Rectangle();
        // The dropdown has to exist before updateBounds runs, because updateBounds resizes it.
        font = FontFactory.deriveFontBySize(FontFactory.getDefaultUiFont(),
                                                       12.0F);
        dropdown = new DropdownList(config);

        updateBounds();
    }

    @Override
    public void release()
    {
        if(isReleased()) {
            return;
        }
        super.release();
        dropdown.release();
        textBounds = null;
        font = null;
        config = null;
    }

    @Override
    public void setColors(final Color newFillColor,
                          final Color newOutlineColor,
                          final Color newBorderColor)
    {
        super.setColors(newFillColor, newOutlineColor, newBorderColor);
        dropdown.setColors(newFillColor, newOutlineColor, newBorderColor);
    }

    @Override
    public void setWidth(final int newWidth)
    {
        super.setWidth(newWidth);
        dropdown.setWidth(newWidth);
    }

    @Override
    public void paint(final Graphics g)
    {
        // A closed or released box draws nothing, and nothing is drawn into the dropdown either.
        if(!isDisplayed()) {
            return;
        }

        if(isReleased()) {
            return;
        }

        super.paint(g);

        // The caller's font and color are saved here and restored at the end, after the dropdown
        // has painted.
        final Font _font = g.getFont();
        final Color color = g.getColor();
        final Color outline = getOutlineColor();

        g.setFont(font);
        g.setColor(outline);

        // The ItemList must have a selected item whenever the box is painted.
        final String value = config.getSelectedItem().getValue();

        final Graphics2D g2 = (Graphics2D) g;
        RenderingHintsCache ref = RenderingHintsCache.getInstance();

        Map m = ref.getHints(g2);
        // Desktop hints are used for the text only; the previous hints are put back before the
        // arrow and dropdown are drawn.
        ref.setHints(g2, ref.getDesktopHints());
        g2.drawString(value, textBounds.x, textBounds.y + textBounds.height);
        ref.setHints(g2, m);

        final Rectangle r = getBounds();

        final byte[][] arrow = config.isDirty() ? arrowUp : arrowDown;

        // Right-aligns the arrow 4 pixels in from the edge and centers it vertically. Example:
        // bounds (10, 20, 100, 24) with a 4-row, 7-column grid give x = 10 + 100 - 4 - 7 = 99 and
        // y = 20 + (24 - 4) / 2 - 4 + 4 = 30.
        drawArrow(g, r.x + r.width - 4 - arrow[0].length,
                  r.y + (r.height - arrow.length) / 2 - 4 + arrow.length,
                  arrow, outline);

        // Painted last so it lies over the box; DropdownList.paint itself returns when the list is
        // closed.
        dropdown.paint(g);

        g.setColor(color);
        g.setFont(_font);
    }

    /**
     * Plots each nonzero cell as a one-pixel line at its offset from (xOrig, yOrig), then restores
     * the previous color.
     */
    private void drawArrow(final Graphics g, final int xOrig, final int yOrig,
                           final byte[][] data, final Color color)
    {
        final Color c = g.getColor();
        g.setColor(color);

        for(int i = 0; i < data.length; i++) {
            for(int j = 0; j < data[i].length; j++) {
                if(data[i][j] != 0) {
                    g.drawLine(xOrig + j, yOrig + i, xOrig + j, yOrig + i);
                }
            }
        }

        g.setColor(c);
    }

    @Override
    public void setLocation(final int x, final int y)
    {
        super.setLocation(x, y);

        textBounds.setLocation(x + 4, y);

        // Opening downwards puts the dropdown 1 pixel below the box; opening upwards ends it 1
        // pixel above the box using its current height. Example: a box at y = 100 with height 24
        // and a dropdown 60 tall gives y = 125 downwards and y = 100 - 60 - 1 = 39 upwards.
        if(config.isDownwards()) {
            dropdown.setLocation(x, y + getBounds().height + 1);
        }
        else {
            dropdown.setLocation(x, y - dropdown.getBounds().height - 1);
        }
    }

    private void updateBounds()
    {
        if(config == null) {
            return;
        }
        final FontMetrics metrics = FallbackFont.getMetrics(font);

        // Starts at -1, so with no items the text width is -1 and the box is 27 wide.
        int width = -1;

        for(int i = 0; i < config.getItemCount(); i++) {
            final ListItem item = config.getItemAt(i);
            width = Math.max(width, metrics.stringWidth(item.getValue()));
        }
        // Height is the font ascent but never less than 16. Example: a widest string of 50 with
        // ascent 12 gives a text area of 50 x 16 and a box of 78 x 24.
        final int height = Math.max(metrics.getAscent(), 16);
        textBounds.setSize(width, height);

        setSize(width + 20 + 8, height + 8);

        final int w = getWidth();
        setZOrder(w);

        // The dropdown takes the box width, and resizeItems then recomputes its height from the
        // label sizes.
        dropdown.setWidth(w);
        dropdown.resizeItems();
    }

    @Override
    public boolean pressAt(final int x, final int y)
    {
        // A press on the box itself toggles the open state; a press that misses the box reaches
        // the dropdown only while the list is open.
        boolean hit = super.pressAt(x, y);
        if(hit) {
            setExpanded(!config.isDirty());
        }
        else {
            if(config.isDirty()) {
                hit |= dropdown.pressAt(x, y);
            }
        }
        return hit;
    }

    @Override
    public boolean isHitDrag(final int x, final int y)
    {
        // The dropdown is asked whenever the box misses, whether or not the list is open; the
        // dropdown checks its own bounds.
        boolean hit = super.isHitDrag(x, y);

        if(!hit) {
            hit |= dropdown.isHitDrag(x, y);
        }
        return hit;
    }

    @Override
    public boolean isHitRelease(final int x, final int y)
    {
        boolean hit = super.isHitRelease(x, y);

        if(!hit && config.isDirty()) {
            hit |= dropdown.isHitRelease(x, y);
        }
        return hit;
    }

    @Override
    public boolean isHitMove(final int x, final int y)
    {
        boolean hit = super.isHitMove(x, y);

        if(!hit && config.isDirty()) {
            hit |= dropdown.isHitMove(x, y);
        }
        return hit;
    }

    @Override
    public boolean isHitRadius(final int x, final int y, final int amount)
    {
        boolean hit = super.isHitRadius(x, y, amount);
        // Unlike the other handlers, this asks the dropdown even when the box already reported a
        // hit, and it combines both results.
        if(config.isDirty()) {
            hit |= dropdown.isHitRadius(x, y, amount);
        }
        return hit;
    }

    @Override
    public boolean releaseAt(final int x, final int y)
    {
        boolean hit = super.releaseAt(x, y);

        if(!hit) {
            if(config.isDirty()) {
                hit |= dropdown.releaseAt(x, y);
            }
        }
        return hit;
    }

    @Override
    public boolean isHitPress(final int x, final int y)
    {
        boolean hit = super.isHitPress(x, y);

        if(!hit) {
            if(config.isDirty()) {
                hit |= dropdown.isHitPress(x, y);
            }
        }
        return hit;
    }

    @Override
    public boolean clickAt(final int x, final int y)
    {
        boolean hit = super.clickAt(x, y);

        if(!hit) {
            if(config.isDirty()) {
                hit |= dropdown.clickAt(x, y);
            }
        }
        return hit;
    }

    @Override
    public void setEnabled(final boolean enabled)
    {
        super.setEnabled(enabled);

        // Disabling also collapses the list; enabling leaves it closed.
        if(!enabled) {
            setExpanded(enabled);
        }
    }

    public void setExpanded(final boolean open)
    {
        // The dropdown's enabled state follows the open state; closing also resets its scroll and
        // rebinds its rows.
        dropdown.setEnabled(open);

        if(!open) {
            dropdown.reload();
        }

        // Set last, since this flag is what painting and input routing read as the open state.
        config.setDirty(open);
    }

    public void setFont(final Font f)
    {
        // Not checked for null here; the labels get the font and then updateBounds recomputes
        // every size from it.
        font = f;

        dropdown.setFont(f);
        updateBounds();
    }

    public Font getFont()
    {
        return font;
    }

    public boolean hitTest(final int x, final int y)
    {
        boolean hit = contains(x, y);

        if(config.isDirty()) {
            // While open the hit area is the bounding rectangle of the box and the dropdown
            // together, so the 1-pixel gap between them counts as a hit.
            hit = getBounds().union(dropdown.getBounds()).contains(x, y);
        }
        return hit;
    }
}
