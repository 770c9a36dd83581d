package CVS.chart;

import CVS.ComponentsV2.FontFactory;
import CVS.LifecycleObject;
import CVS.order.tooltip.TooltipSettings;
import app.chart.popup.ChartColors;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Text element that is clipped to its bounds and shows the
 * full text as a tooltip while hovered.
 */
public class ChartTooltip extends LifecycleObject implements Painter{
    /**
     * Entity name. Unique within tooltip collections.
     */
    private String name;

    /**
     * Information text.
     */
    private String text;

    /**
     * Clipped text.
     */
    private String clippedText;

    /**
     * True if text is clipped.
     */
    private boolean clipped;

    /**
     * True if mouse is over the clip area. The tooltip may not be shown.
     */
    private boolean hovered;

    /**
     * Clip area bounds.
     */
    private Rectangle bounds;

    /**
     * Colours.
     */
    Color textColor;
    private Color background;
    private Color border;

    /**
     * Transparency.
     */
    private float alpha;

    /**
     * Fonts.
     */
    Font font;
    private Font baseFont;
    private InfoBoxArea listener;

    /**
     * Initialises instance.
     */
    public ChartTooltip(String name, String text){
        this.name = name;
        this.text = text;
        clippedText = "";
        clipped = false;
        hovered = false;

        bounds = new Rectangle();

        textColor = Color.WHITE;
        background = Color.ORANGE;
        border = Color.BLACK;
        alpha = 0.60f;

        baseFont = null;
        font = null;
    }

    /**
     * Detaches from the context right before release.
     */
    @Override public void release(){
        if(isReleased2())
            return;
        // After release the tooltip no longer registers itself with the infobox.
        listener = null;
        super.release();
    }

    /**
     * Returns the element name (unique within the infobox).
     */
    public String getName(){
        return name;
    }

    /**
     * Sets the clip area bounds.
     */
    public void setBounds(int x, int y, int w, int h){
        // Unchanged bounds keep the cached clipped text. New bounds clear it so the next drawText
        // clips again.
        if(bounds.x == x && bounds.y == y && bounds.width == w && bounds.height == h)
            return;
        bounds.setBounds(x, y, w, h);
        clippedText = null;
    }

    /**
     * Returns the clip area bounds.
     */
    public Rectangle getBounds(){
        return bounds;
    }

    /**
     * Draws the text inside the rectangle.
     */
    public void drawText(Graphics g, InteractionMode z){
        // Clipping needs font metrics, so it is done lazily here, where a Graphics is available.
        if(baseFont != null)
            g.setFont(baseFont);
        if(clippedText == null)
            clippedText = clipText(g, bounds.width);

        if(z == InteractionMode.SELECTION)
            g.setColor(ChartColors.BACKGROUND);
        else
            g.setColor(textColor);

        // The text baseline sits 3 px above the bottom of the bounds.
        g.drawString(clippedText, bounds.x, bounds.y + bounds.height - 3);

        // Register for drawing on the parent's layer
        if(hovered && listener != null)
            listener.setRenderer((Painter) this);
    }

    @Override public void paint(Graphics g, InteractionMode z){
        // Drawn only while the text is clipped and the mouse is over it.
        if(!clipped || !hovered)
            return;
        // The derived 12 pt font is cached until setBaseFont changes the base font.
        if(font == null)
            font = FontFactory.deriveFontBySize(baseFont, 12.0f);

        g.setFont(font);
        String s = text;
        int w = g.getFontMetrics().stringWidth(s);
        Rectangle r = bounds;
        Graphics2D t = (Graphics2D) g;
        if(z == InteractionMode.SELECTION)
            t.setColor(ChartColors.FOREGROUND);
        else
            t.setColor(background);

        Composite prev = t.getComposite();
        // The alpha applies only to the fill. The previous composite is restored before the border
        // and text are drawn.
        t.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        // The box width comes from the full text, not the bounds, padded 3 px on each side and 1
        // px top and bottom. Example: x=10 and text width 100 give a box from x=7 to x=113.
        t.fillRect(r.x - 3, r.y - 1, w + 6, r.height + 2);

        t.setComposite(prev);
        if(z == InteractionMode.SELECTION)
            t.setColor(ChartColors.BACKGROUND);
        else
            t.setColor(border);
        t.drawRect(r.x - 3, r.y - 1, w + 6, r.height + 2);
        t.drawString(s, r.x, r.y + r.height - 3);
    }

    /**
     * Updates style from the theme.
     */
    public void applyTheme(ChartSettings2 controller){
        TooltipSettings settings = controller.getTooltipSettings();
        // The setting is a percentage, so 60 gives an alpha of 0.6.
        alpha = settings.getInt("Tooltips Transp") / 100f;
        background = settings.getColor("Tooltip BG");
        border = settings.getColor("Tooltip FG");
        textColor = controller.getDrawing().getColor("Information");
    }

    /**
     * Test the hover state on mouse move.
     *
     * @return true if hovering just switched on or off.
     */
    public boolean updateHover(int x, int y){
        // Unclipped text never reports a hover. Returns true only when the state flips.
        if(!clipped)
            return false;
        if(bounds.contains(x, y)){
            if(!hovered){
                hovered = true;
                return true;
            }
        }else if(hovered){
            hovered = false;
            return true;
        }
        return false;
    }

    /**
     * Sets new text.
     */
    public void setText(String text){
        this.text = text;
        clippedText = null;
    }

    /**
     * Used internally to get clipped string.
     */
    private String clipText(Graphics g, int width){
        FontMetrics metrics = g.getFontMetrics();
        String margin = "";
        String clip = text;

        // Text narrower than the width is used as is. Otherwise the first loop moves two
        // characters at a time from the end into margin until clip plus " ... " fits or fewer than
        // 2 remain. The second loop puts margin characters back one at a time.
        if(metrics.stringWidth(text) >= width){
            while(clip.length() >= 2 && metrics.stringWidth(clip) + metrics.stringWidth(" ... ") >= width){
                margin = clip.substring(clip.length() - 2).concat(margin);
                clip = clip.substring(0, clip.length() - 2);
            }
            int i = 1;
            while(i <= margin.length() && metrics.stringWidth(clip + margin.substring(i - 1, i)) + metrics.stringWidth(" ... ") < width){
                clip += margin.substring(i - 1, i);
                i++;
            }
            clip += " ... ";
        }
        // A reference comparison: clip is the same object as text only when no clipping took
        // place.
        clipped = clip != text;
        return clip;
    }

    /**
     * Sets the base font.
     */
    public void setBaseFont(Font font){
        // The same font keeps the derived font. A null or different font clears it, so
        // paint derives it again.
        if((baseFont != null) && (font != null) && baseFont.equals(font)){
            return;
        }
        baseFont = font;
        // We have to recreate the derived font
        this.font = null;
    }

    /**
     * Invoked from the {@link InfoBoxArea} when the tooltip
     * is added to the list of active elements.
     */
    public void setListener(InfoBoxArea infoBoxArea){
        listener = infoBoxArea;
    }

    /**
     * Invoked from the {@link InfoBoxArea} when the tooltip
     * is removed from the list of active elements.
     */
    public void clearListener(InfoBoxArea infoBoxArea){
        // The argument is ignored. The listener is cleared whichever infobox calls.
        listener = null;
    }
}
