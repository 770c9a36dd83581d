/*
 * Draws a one-row header for an info box: either text cut to fit left of a triangle icon, or a
 * line prefixed by leftText when expanded or by rightText when collapsed. The triangle sits at the
 * right edge and its direction shows the expanded state; toggleAt flips that state. updateHover
 * follows the pointer over the text area, and when the text was cut, paintTruncatedTooltip draws
 * all of it wrapped over several rows. The preferred size is estimated from character counts and
 * font size, and StartStoppable modules hear when it changes. applyTheme takes the colors and
 * tooltip opacity from chart settings.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.collections.ObjectList;
import app.chart.popup.ChartColors;
import CVS.order.tooltip.TooltipSettings;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

/**
 *     InfoSeparator is a separator used for infoboxes. It paints a collapsible
 *     header and notifies listeners when preferedsize has changed.
 */
class InfoBoxSeparator
extends LifecycleObject
{
    private Color          background;
    private Color          foreground;
    /**
     * Tooltip opacity from 0 to 1; it stays 0 until applyTheme sets it.
     */
    private float                 tooltipAlpha;
    private Color          textColor;
    /**
     * When non-null, overrides textColor and the dark/light choice; selection mode still draws in
     * ChartColors.BACKGROUND.
     */
    private Color          customTextColor;
    private Color   lineColor;
    private Color         iconColor;
    private boolean          expanded    = false;
    /**
     * displayText caches the cut form of text; null means paintText works it out again. setText,
     * setBounds and updateFontSize reset it.
     */
    private String        text        = null,
                          displayText = null;
    private String          leftText,
                          rightText;
    /**
     * Set by truncateText; while false, updateHover never sets hovered, so no tooltip is drawn.
     */
    private boolean          truncated   = false;
    private boolean          hovered     = false;
    /**
     * iconBounds keeps the 15x15 size from the constructor; only setBounds moves it, to the right
     * end of bounds.
     */
    private Rectangle          bounds,
                          iconBounds;
    private Dimension         preferredSize;
    private Font         font        = null,
                          boldFont     = null;
    private ObjectList          listeners   = new ObjectList (1);
    /**
     * True when the last updateHover point lay left of the icon within icon height; isHovering
     * returns it.
     */
    private boolean          overIcon;



    public InfoBoxSeparator() {
        preferredSize = new Dimension (100, 15);
        bounds = new Rectangle (0, 0, preferredSize.width, preferredSize.height);
        iconBounds = new Rectangle (0, 0, preferredSize.height, preferredSize.
                height);
        // Places the icon for the default 100x15 bounds at (85,0).
        setBounds (bounds.x, bounds.y, bounds.width, bounds.height);

        // Colors are derived from orange until applyTheme replaces them.
        lineColor = ColorUtil.deriveLineColor (Color.ORANGE);
        iconColor = ColorUtil.deriveOutlineColor (Color.ORANGE);
        textColor = Color.BLACK;
        customTextColor = null;
    }


    @Override
    public void release() {
        if (isReleased2())
          return;

        font = null;
        boldFont = null;
        listeners.release();

        super.release();
    }


    public void setText (String text) {
        this.text = text;
        displayText = null;
        // Clearing the cache makes the next paintText cut the new text again.
        setPreferredSize (computeTextWidth(), preferredSize.height);
    }


    public boolean isHovering() {
        return overIcon;
    }


    /**
     * Text narrower than size is returned whole. Otherwise 3 characters at a time move into
     * missingEnd until the rest plus " ... " is narrower than size. Single characters are then
     * added back while the result stays under size-2, and " ... " is appended. With 6-pixel
     * characters, a 15-pixel " ... ", a 10-character text and size 50, the first loop leaves 4
     * characters, the second adds one back (45<48), and the result is 5 characters plus " ... ".
     */
    private String truncateText (Graphics graphics, int size) {
        FontMetrics metrics = graphics.getFontMetrics();
        String    missingEnd = "",
                  modified = text;

        if (metrics.stringWidth (text) < size) {
            truncated = false;
            return text;
        }

        while (modified.length() > 0 && metrics.stringWidth (modified) 
                + metrics.stringWidth (" ... ") >= size) {
            int cut = Math.max (0, modified.length() - 3);
            missingEnd = modified.substring (cut).concat (
                    missingEnd);
            modified = modified.substring (0, cut);
        }

        int        added = 1;

        while (metrics.stringWidth (modified + missingEnd.substring (added - 1, added))
                + metrics.stringWidth (" ... ") < size - 2) {
            modified = modified + missingEnd.substring (added - 1, added);
            ++added;
        }

        modified = modified + " ... ";
        // This is a reference comparison; the concatenation yields a new String, so truncated is
        // true on this path.
        truncated = (modified != text);

        return modified;
    }


    public void setCustomTextColor (Color color) {
        customTextColor = color;
    }


    public void resetTextColor() {
        customTextColor = null;
    }


    public void setLeftText (String text) {
        // leftText is drawn only when expanded and rightText only when collapsed; each setter
        // estimates the preferred width again.
        this.leftText = text;
        setPreferredSize (computeTextWidth(), preferredSize.height);
    }


    public void setRightText (String text) {
        this.rightText = text;
        setPreferredSize (computeTextWidth(), preferredSize.height);
    }


    public void expand() {
        // Only sets the flag; no notification and no repaint follow.
        expanded = true;
    }


    public boolean isExpanded() {
        return expanded;
    }


    public void setFont (Font fot) {
        font = fot;

        if (fot != null) {
            updateFontSize (fot.getSize());
        }
    }


    public void setBoldFont (Font nts) {
        boldFont = nts;

        if (nts != null) {
            updateFontSize (nts.getSize());
        }
    }


    /**
     * A 12pt font gives 15, the default height, so nothing is sent; 6pt gives the minimum of 11.
     */
    private void updateFontSize (int size) {
        // minimum height is 11 pixels
        size = Math.max (size, 8) + 3;

        if (preferredSize.height != size) {
            displayText = null;
            setPreferredSize (preferredSize.width, size);
        }
    }


    public void setWidth (int newWidth) {
        // Only resizes bounds; the icon position and displayText change only through setBounds.
        bounds.setSize (newWidth, preferredSize.height);
    }


    /**
     * The fourth argument is the height. Bounds (0,0,200,21) put the icon at (185,3):
     * right-aligned and vertically centered.
     */
    public void setBounds (int x, int y, int width, int w) {
        bounds.setBounds (x, y, width, w);
        displayText = null;
        iconBounds.setLocation (x + width - iconBounds.width,
                                y + ((w - iconBounds.height) >> 1));
    }


    public Rectangle getBounds() {
        return bounds;
    }


    public void paint (Graphics graphics, InteractionMode mode, boolean ive) {
        // Non-null text selects text mode, otherwise line mode; the icon is drawn either way.
        if (text != null) {
            paintText (graphics, mode);
        } else {
            paintValue (graphics, mode, ive);
        }

        paintIcon (graphics, mode);
    }


    private void paintText (Graphics graphics, InteractionMode mode) {
        RenderingHintsCache hints = RenderingHintsCache.getInstance();
        Graphics2D          g2 = (Graphics2D) graphics;
        Map         currentHints = hints.getHints (g2);

        // The caller's rendering hints are saved here and put back after drawing.
        hints.setHints (g2, hints.getDesktopHints());

        // if boldfont is supplied use it to render text
        if (boldFont != null) {
            g2.setFont (boldFont);
        }

        if (displayText == null) {
            // Truncation uses the current font and the width left of the icon less 2. It is cached
            // until the text, the font height or the bounds change.
            displayText = truncateText (g2, bounds.width - iconBounds.width - 2);
        }

        if (mode == InteractionMode.SELECTION) {
            g2.setColor (ChartColors.BACKGROUND);
        } else {
            if (customTextColor != null) {
                g2.setColor (customTextColor);
            } else {
                g2.setColor (textColor);
            }
        }

        // The baseline sits 3 pixels above the bottom and the text starts 3 pixels in from the
        // left.
        g2.drawString (displayText, bounds.x + 3,
                       bounds.y + bounds.height - 3);
        hints.setHints (g2, currentHints);
    }


    /**
     * Wraps text into rows that fit left of the icon, cutting 2 characters at a time. A remainder
     * narrower than that width becomes the last row; otherwise it is wrapped again. For a
     * 100-pixel area and text about 250 pixels wide, this gives rows of about 97, 97 and 56 pixels
     * and a box three rows high. The 12pt font stays set on the passed Graphics.
     */
    public void paintTruncatedTooltip (Graphics graphics) {
        if (!truncated || !hovered)
          return;

        // tooltip text is drawn with a 12pt font
        graphics.setFont (FontFactory.deriveFontBySize (boldFont, 12f));

        String             rowText = text,
                           itemsWillBeRemoved = "";
        ObjectList current;
        Graphics2D         g2;
        Composite  preComposite;
        int                viewed = 1;
        FontMetrics        textPainter = graphics.getFontMetrics();

        current = new ObjectList (1);

        while (
               textPainter.stringWidth (rowText)
                   > bounds.width - iconBounds.width - 2) {
            while (
                   textPainter.stringWidth (rowText)
                       > bounds.width - iconBounds.width - 3) {
                itemsWillBeRemoved = 
                        rowText.substring (rowText.length() - 2).concat (
                            itemsWillBeRemoved);
                rowText = rowText.substring (0, rowText.length() - 2);
            }

            // append row
            current.add (rowText);

            if (textPainter.stringWidth (itemsWillBeRemoved) 
                    < bounds.width 
                     - iconBounds.width) {
            // if we can squeeze last row into one row
                current.
                        add (itemsWillBeRemoved);
                rowText = itemsWillBeRemoved;
                itemsWillBeRemoved = "";
            } else {
        // if not, start cycle on truncated part of text
                        rowText = itemsWillBeRemoved;
                itemsWillBeRemoved = "";
            }

            // and so we paint higher tooltip
            ++viewed;
        }

        if (current.size() == 0) {
            // the text fits one row at the tooltip size
            current.add (rowText);
        }

        g2 = (Graphics2D) graphics;

        g2.setColor (background);
        preComposite = g2.getComposite();
        // Only the fill is translucent; the composite is restored before the border and text are
        // drawn opaque.
        g2.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, tooltipAlpha));
        g2.fillRect (bounds.x, bounds.y, bounds.width - iconBounds.width,
                      bounds.height * viewed);
        g2.setComposite (preComposite);
        g2.setColor (foreground);
        g2.drawRect (bounds.x, bounds.y, bounds.width - iconBounds.width,
                      bounds.height * viewed);

        for (int i = 0; i < current.size(); i ++) {
            // Row i has its baseline at bounds.y + bounds.height*(i+1) - 3.
            g2.drawString ((String) current.get (i), bounds.x + 3,
                            bounds.y + bounds.height * (1 + i) - 3);
        }

        current.release();
    }


    /**
     * In line mode the line runs at mid-height from startX to the icon's left less endX and 4. For
     * bounds x=0, width 200 and the 15-pixel icon it ends at 176 and starts at 5, or at 5 plus the
     * label width when a label is drawn.
     */
    private void paintValue (Graphics graphics, InteractionMode pModus, boolean ive) {
        RenderingHintsCache hints = RenderingHintsCache.getInstance();
        Graphics2D          g2 = (Graphics2D) graphics;
        Map         currentHints = hints.getHints (g2);

        hints.setHints (g2, hints.getDesktopHints());

        // if boldfont is supplied use it to render text
        if (boldFont != null) {
            g2.setFont (boldFont);
        }

        if (pModus == InteractionMode.SELECTION) {
            g2.setColor (ChartColors.BACKGROUND);
        } else {
            g2.setColor (lineColor);
        }

        int        endX = 5,
                   startX = 5,
                   middle;

        middle = bounds.y + (bounds.height >> 1);

        if (expanded && leftText != null) {
            if (pModus == InteractionMode.SELECTION) {
                g2.setColor (ChartColors.BACKGROUND);
            } else if(customTextColor!=null){
                g2.setColor (customTextColor);
            } else {
                // The label contrasts with the line color: white on a dark line, black otherwise.
                if (ColorUtil.isDark (lineColor)) {
                    g2.setColor (Color.WHITE);
                } else {
                    g2.setColor (Color.BLACK);
                }
            }

            g2.drawString (leftText, bounds.x + 3,
                            bounds.y + bounds.height - 3);
            startX += g2.getFontMetrics().stringWidth (leftText);
        } else if (!expanded && rightText != null) {
            if (pModus == InteractionMode.SELECTION) {
                g2.setColor (ChartColors.BACKGROUND);
            } else if (customTextColor != null) {
                g2.setColor (customTextColor);
            } else {
                if (ColorUtil.isDark (lineColor)) {
                    g2.setColor (Color.WHITE);
                } else {
                    g2.setColor (Color.BLACK);
                }
            }

            g2.drawString (rightText, bounds.x + 3,
                            bounds.y + bounds.height - 3);
            startX += g2.getFontMetrics().stringWidth (rightText);
        }


        if (pModus == InteractionMode.SELECTION) {
            g2.setColor (ChartColors.BACKGROUND);
        } else {
            g2.setColor (lineColor);
        }

        g2.drawLine (bounds.x + startX, middle, 
                      bounds.x + bounds.width - iconBounds.width - endX - 4,
                      middle);

        hints.setHints (g2, currentHints);
    }


    /**
     * Draws a 7-row filled triangle in lineColor and then outlines it in iconColor. Collapsed, it
     * widens downward from its apex, so it points up; expanded, the rows start 7 lower and widen
     * upward, so it points down. For iconBounds (85,0,15,15), x=88 and the rows span y 4 to 10.
     */
    private void paintIcon (Graphics graphics, InteractionMode pModus) {
        int        i,
                   x,
                   offset;

        if (pModus == InteractionMode.SELECTION) {
            graphics.setColor (ChartColors.BACKGROUND);
        } else {
            graphics.setColor (lineColor);
        }

        x = iconBounds.x + (iconBounds.width >> 1) - 4;
        i = 7;
        offset = iconBounds.y + ((iconBounds.height - i) >> 1);

        if (!expanded) {
            for (int j = 0; j < i; j ++) {
                graphics.drawLine (x - j, offset + j, x + j, offset + j);
            }

            if (pModus == InteractionMode.SELECTION) {
                graphics.setColor (ChartColors.BACKGROUND);
            } else {
                graphics.setColor (iconColor);
            }

            graphics.drawLine (x, offset, x - i + 1, offset + i - 1);
            graphics.drawLine (x, offset, x + i - 1, offset + i - 1);
            graphics.drawLine (x + i - 1, offset + i - 1, x - i + 1,
                                offset + i - 1);
        } else {
            offset += i;

            for (int j = 0; j < i; j ++) {
                graphics.drawLine (x - j, offset - j, x + j, offset - j);
            }

            if (pModus == InteractionMode.SELECTION) {
                graphics.setColor (ChartColors.BACKGROUND);
            } else {
                graphics.setColor (iconColor);
            }

            graphics.drawLine (x, offset, x - i + 1, offset - i + 1);
            graphics.drawLine (x, offset, x + i - 1, offset - i + 1);
            graphics.drawLine (x + i - 1, offset - i + 1, x - i + 1,
                                offset - i + 1);
        }
    }


    /**
     * Flips expanded only when the point is on the icon and returns whether it was.
     */
    public boolean toggleAt (int p, int offset) {
        if (iconBounds.contains (p, offset)) {
            expanded = !expanded;

            return true;
        }

        return false;
    }


    /**
     * Line mode (null text) never counts; the area is bounds less the icon width, icon height tall
     * from bounds.y, and isOverLabel below uses the same test.
     */
    public boolean isOverText (int pos, int y) {
        if (text == null) {
            return false;
        }

        Rectangle bnd = new Rectangle (bounds.x, bounds.y,
                                            bounds.width - iconBounds.width,
                                            iconBounds.height);

        if (bnd.contains (pos, y)) {
            return true;
        }

        return false;
    }


    public boolean isOverLabel (int pos, int y) {
        if (text == null) {
            return false;
        }

        Rectangle bnd = new Rectangle (bounds.x, bounds.y,
                    bounds.width - iconBounds.width, iconBounds.height);

        if (bnd.contains (pos, y)) {
            return true;
        }

        return false;
    }


    /**
     * overIcon is updated on every call; hovered only while the text is cut. The return value is
     * true only when hovered changes. The hovered test uses the full bounds height, while overIcon
     * uses the icon height.
     */
    public boolean updateHover (int pos, int pListener) {
        overIcon = new Rectangle (bounds.x, bounds.y, 
                    bounds.width - iconBounds.width, iconBounds.height).contains (pos, pListener);

        if (!truncated) {
            // if text is not truncated, no need to show
            return false;
        }

        Rectangle                curb = new Rectangle (bounds.x, bounds.y,
                                            bounds.width - iconBounds.width,
                                            bounds.height);

        if (curb.contains (pos, pListener)) {
            if (!hovered) {
                hovered = true;

                return true;
            }
        } else if (hovered) {
            hovered = false;

            return true;
        }

        return false;
    }


    /**
     * Estimates the width again on each call but, unlike setPreferredSize, tells no module.
     */
    public Dimension getPreferredSize() {
        int        w = computeTextWidth();

        preferredSize.setSize (w, preferredSize.height);

        return preferredSize;
    }


    /**
     * The first argument is the width and the second the height; modules hear only when either one
     * differs.
     */
    private void setPreferredSize (int oldY, int nextX) {
        int        ow = preferredSize.width;
        int        lastY = preferredSize.height;

        preferredSize.setSize (oldY, nextX);

        if (ow != oldY || lastY != nextX) {
            notifyPreferredSizeChanged();
        }
    }


    /**
     * The estimated character width is 0.375*size+1: 5.5 pixels at 12pt and 4 at 8pt, with 12 used
     * when there is no font. The longest of the three texts is measured, so 20 characters at 12pt
     * give ceil(110)+15 = 125, and no text gives 15.
     */
    private int computeTextWidth() {
        float        lower         = 8,
                          upper         = 12,
                          nameChar     = 5.5f;
        int        right         = 0;

        if (text != null
                 || leftText != null
                 || rightText != null) {
            // estimated character width grows linearly with the font size
            float        slope = (nameChar - 4f) / (upper - lower), into;

            into = slope * (font != null ? font.getSize2D() : 12)
                    + (nameChar - slope * upper);

            if (text != null) {
                right = Math.max ((int)Math.ceil (text.length() * into), right);
            }

            if (leftText != null) {
                right = Math.max ((int)Math.ceil (leftText.length() * into),
                                   right);
            }

            if (rightText != null) {
                right = Math.max ((int)Math.ceil (rightText.length()
                                                    * into),    right);
            }
        }

        return right + 15;
    }


    public void addModule (StartStoppable module) {
        listeners.add (module);
    }


    public void removeModule (StartStoppable module) {
        listeners.removeIdentity (module);
    }


    /**
     * As in the header area, a failing module is reported and the rest are still told.
     */
    private void notifyPreferredSizeChanged() {
        StartStoppable module;

        for (int i = 0; i < listeners.size(); i ++) {
            module = (StartStoppable) listeners.get (i);

            try {
                module.preferredSizeChanged();
            } catch (Exception exc) {
                ErrorReporter.report (exc, getClass(),
                    "Modules/Charts/InfoBoxSeparator - preferedSizeChanged");
            }
        }
    }


    public void onTheme (ChartSettings2 color) {
    }


    /**
     * Line and icon colors derive from "BoxBg" and the text color comes from "Information". The
     * tooltip transparency is a percentage, so 80 gives an alpha of 0.8.
     */
    public void applyTheme (ChartSettings2 color) {
        ChartSettings3 cs = color.getDrawing();
        Color               cColor = cs.getColor ("BoxBg");

        lineColor = ColorUtil.deriveLineColor (cColor);
        iconColor = ColorUtil.deriveOutlineColor (cColor);

        textColor = cs.getColor ("Information");

        TooltipSettings ts = color.getTooltipSettings();
        tooltipAlpha = ((float)ts.getInt ("Tooltips Transp") / 100f);
        background = ts.getColor ("Tooltip BG");
        foreground = ts.getColor ("Tooltip FG");
    }
}
