/*
 * Draws a translucent box holding a vertical stack of items, sized from the items' preferred sizes
 * in a bold font. Font changes, item changes and new limits only set a dirty flag. getBounds,
 * positionWithin and paintContents each call validateLayout, which re-measures every item and
 * stacks their bounds top to bottom. When limits are set, validation shrinks the font in
 * half-point steps until the box fits. positionWithin then clamps the box into the limits and
 * shifts every item by the same amount.
 */
package CVS.order.tooltip;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.effects.PixelSpriteGroup;
import CVS.util.ColorUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class Tooltip extends LifecycleObject
{
    /**
     * Package-private because TooltipSeparator reads it directly to derive its line colours.
     */
    Color background;
    private Color foreground;
    private TooltipItemList items;
    private TooltipSettings settings;
    private Rectangle bounds;
    private AlphaComposite composite;
    /**
     * Set by every mutator that affects size and cleared only inside validateLayout, so layout
     * runs at most once per batch of changes.
     */
    private boolean layoutDirty;
    private boolean borderVisible;
    /**
     * The area the box must fit inside. When it is null there is no font shrinking and no
     * clamping.
     */
    private Rectangle limits;
    private TooltipListener listener;
    /**
     * The unshrunk bold font from the last accepted setFont. validateLayout starts from it on
     * every pass.
     */
    private Font baseFont;
    /**
     * The font in use, which may be shrunk from baseFont. TooltipSeparator reads it directly,
     * bypassing the default in getFont.
     */
    Font font;
    /**
     * The font descent, added twice to the stack height as extra space below the items.
     */
    private int descent;

    public Tooltip(TooltipSettings settings)
    {
        borderVisible = true;
        bounds = new Rectangle();
        layoutDirty = true;
        this.settings = settings;
        // The list must exist before loadSettings, which pushes colours to every item it holds.
        items = new TooltipItemList(this);
        loadSettings(settings);
    }

    @Override
    public void release()
    {
        // A second release returns here, so the items are not released twice.
        if(isReleased2())
            return;
        listener = null;
        items.release();
        super.release();
    }

    public void setListener(TooltipListener listener)
    {
        this.listener = listener;
    }

    public void applySettings(TooltipSettings settings)
    {
    }

    public void loadSettings(TooltipSettings settings)
    {
        background = settings.getColor("Tooltip BG");
        foreground = settings.getColor("Tooltip FG");
        // Identical colours would make text invisible, so the foreground is replaced by a
        // contrasting colour.
        if(background.equals(foreground))
            foreground = ColorUtil.contrastingColor(foreground);
        // The setting is a percentage from 0 to 100; for example, 70 becomes alpha 0.7.
        setOpacity(settings.getInt("Tooltips Transp"));
        for(int i = 0; i < items.size(); i++)
            items.get(i).setColors(background, foreground);

    }

    public Rectangle getBounds()
    {
        validateLayout();
        return bounds;
    }

    public void positionWithin(int px, int py, Rectangle limits)
    {
        // Relayout is forced on the first limits or on different non-null limits. Passing equal
        // limits keeps a clean layout.
        if(this.limits == null)
            layoutDirty = true;
        else
        if(limits != null && !this.limits.equals(limits))
            layoutDirty = true;
        this.limits = limits;
        validateLayout();
        // With no limits the box is laid out but its position is left as it was.
        if(limits == null)
            return;
        int oldX = bounds.x;
        int oldY = bounds.y;
        bounds.x = px;
        if(bounds.x + bounds.width >= limits.x + limits.width)
            bounds.x = (limits.x + limits.width - bounds.width) - 1;
        if(bounds.x < limits.x)
            bounds.x = limits.x;
        bounds.y = py;
        if(bounds.y + bounds.height >= limits.y + limits.height)
            bounds.y = (limits.y + limits.height - bounds.height) - 1;
        if(bounds.y < limits.y)
            bounds.y = limits.y;
        // The items were laid out at the old origin, so they are moved by the same delta instead
        // of being laid out again.
        int dx = bounds.x - oldX;
        int dy = bounds.y - oldY;
        if(dx != 0 || dy != 0)
        {
            for(int i = 0; i < items.size(); i++)
            {
                TooltipItem item = items.get(i);
                Rectangle itemBounds = item.getBounds();
                item.setBounds(itemBounds.x + dx, itemBounds.y + dy, itemBounds.width, itemBounds.height);
            }

        }
    }

    private void setOpacity(int value)
    {
        float opacity = (float)value / 100F;
        // The existing composite is reused when the alpha is unchanged. AlphaComposite rejects an
        // alpha outside 0 to 1.
        if(composite == null || Float.compare(composite.getAlpha(), opacity) != 0)
            composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
    }

    public void paint(Graphics g, Font font)
    {
        // setFont compares only the size, so repainting with a font of the same size does not
        // force a relayout.
        setFont(font);
        paintContents(g);
    }

    public void paintContents(Graphics g)
    {
        validateLayout();
        Graphics2D graphics2D = (Graphics2D)g;
        Composite oldComposite = graphics2D.getComposite();
        // The composite is applied only to the background fill and restored before the border and
        // items are drawn.
        graphics2D.setComposite(composite);
        g.setColor(background);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        graphics2D.setComposite(oldComposite);
        g.setColor(foreground);
        if(borderVisible)
            g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setFont(getFont());
        for(int i = 0; i < items.size(); i++)
            items.get(i).paint(g);

    }

    public void notifyListener()
    {
        if(listener != null)
            listener.onChange();
    }

    public Font getFont()
    {
        // The default goes through setFont so that baseFont is also set.
        if(font == null)
            setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        return font;
    }

    public void setFont(Font rFont)
    {
        // Only the size is compared, so a font of a different family at the same size is ignored.
        // rFont must be non-null.
        if(baseFont != null && Float.compare(baseFont.getSize2D(), rFont.getSize2D()) == 0)
        {
            return;
        } else
        {
            // Resetting font to baseFont also discards any earlier shrinking.
            font = baseFont = FontFactory.deriveFontByStyle(rFont, FontStyle.STYLE_BOLD);
            layoutDirty = true;
            return;
        }
    }

    public final void invalidate()
    {
        layoutDirty = true;
    }

    private void validateLayout()
    {
        if(layoutDirty)
        {
            // Called for its side effect of making sure baseFont is non-null.
            getFont();
            font = baseFont;
            if(limits != null)
            {
                // Shrink the font step by step until the tooltip fits within the limits
                float size = baseFont.getSize2D();
                while(size > 8F)
                {
                    layoutItems();
                    if(bounds.width <= limits.width && bounds.height <= limits.height)
                    {
                        layoutDirty = false;
                        return;
                    }
                    // For example, a 12-point base font is tried at 12, 11.5 and so on down to
                    // 8.5. Once size reaches 8 the loop ends without building an 8-point font, and
                    // the last layout stays.
                    size = (float)((double)size - 0.5D);
                    if(size > 8F)
                        font = FontFactory.deriveFontBySize(baseFont, size);
                }

            } else
            {
                layoutItems();
            }
            layoutDirty = false;
        }
    }

    private void layoutItems()
    {
        // The descent is measured with the current, possibly shrunk, font.
        FontMetrics fontMetrics = FallbackFont.getMetrics(getFont());
        descent = fontMetrics.getDescent();
        // Preferred sizes depend on the current font, so items are re-measured before summing.
        updateItemSizes();
        int maxWidth = 0;
        int height = 0;
        for(int i = 0; i < items.size(); i++)
        {
            Dimension size = items.get(i).getPreferredSize();
            maxWidth = Math.max(maxWidth, size.width);
            height += size.height;
        }

        // For example, two items 15 high with a descent of 3 give a height of 15+15+6 = 36.
        height += 2 * descent;
        bounds.setBounds(bounds.x, bounds.y, maxWidth, height);
        int px = bounds.x;
        int py = bounds.y;
        for(int i = 0; i < items.size(); i++)
        {
            TooltipItem item = items.get(i);
            int ih = item.getPreferredSize().height;
            // Every item is stretched to the widest item's width and keeps its own preferred
            // height.
            item.setBounds(px, py, maxWidth, ih);
            py += ih;
        }

    }

    protected void updateItemSizes()
    {
        for(int i = 0; i < items.size(); i++)
            items.get(i).updateSize();

        // Marks the layout dirty when called from outside. Inside validateLayout the flag is
        // cleared again afterwards.
        layoutDirty = true;
    }

    public void addItem(TooltipItem item)
    {
        items.addItem(item);
        // A new item takes the current theme colours right away.
        item.setColors(background, foreground);
        layoutDirty = true;
    }

    public void removeItem(TooltipItem item)
    {
        items.removeItem(item);
        layoutDirty = true;
    }

    public TooltipText createText(String text)
    {
        return new TooltipText(this, text);
    }

    public TooltipText createText(String text, int leftPadding, int rightPadding, int baselineOffset)
    {
        return new TooltipText(this, text, leftPadding, rightPadding, baselineOffset);
    }

    public TooltipComponent createComponent(PixelSpriteGroup group)
    {
        return new TooltipComponent(this, group);
    }

    public void setBorderVisible(boolean borderVisible)
    {
        this.borderVisible = borderVisible;
    }

    public void setDecimalsForPrice(boolean value)
    {
        // This writes to the shared settings property and does not invalidate the layout.
        settings.getSettings().getProperty("useDecimalsForPriceRepresentation").setValue(Boolean.valueOf(value));
    }

    /**
     * Uses the preferred widths from the last measurement and skips null entries. TooltipSeparator
     * uses it to size its line.
     */
    public int getMaxItemWidth()
    {
        int maxWidth = 0;
        for(int i = 0; i < items.size(); i++)
        {
            TooltipItem item = items.get(i);
            if(item != null)
                maxWidth = Math.max(maxWidth, item.getPreferredSize().width);
        }

        return maxWidth;
    }

    public void clearItems()
    {
        items.clear();
        layoutDirty = true;
    }
}
