/*
 * Lays out and paints a shortcut made of an icon above word-wrapped bold text, and tracks its
 * hover, press and selection state. The constructor scales the icon to the icon area less the
 * margins and prepares tinted normal and pressed variants once. updateLayout must run with the
 * available width before draw, and both it and moveTo keep iconBounds in step with bounds.
 * Painting goes corners, then the icon with a glow behind it, then the label, which is only laid
 * out and drawn while the grip flag is on. A gray copy of the icon is built lazily for the
 * disabled state and dropped again once the button paints enabled or its lines are refreshed.
 */
package CVS.ComponentsV2.shortcuts;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.actions.ToolbarSettings;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.ComponentsV2.effects.GlowEffect;
import CVS.image.ColorTheme;
import CVS.image.ThemeManager;
import CVS.util.ImageTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.ImageIcon;

abstract class AbstractIconButton extends AbstractShortcutComponent {

    /**
     * Resized icon tinted by the default theme, drawn when enabled and not pressed; null if no
     * icon was given.
     */
    private ImageIcon icon;
    /**
     * Gray copy built on the first disabled paint and cleared by enabled painting or refreshLines,
     * so it is rebuilt from the current icon next time.
     */
    private ImageIcon disabledIcon;
    /**
     * Resized icon tinted by the alternate theme rather than the default one, shown while pressed.
     */
    private ImageIcon pressedIcon;
    /**
     * Fixed at construction; its height is the space reserved above the label.
     */
    private Dimension iconSize;
    /**
     * Horizontally centred in bounds and margin.top below its top; recomputed by updateIconBounds.
     */
    private Rectangle iconBounds;
    private boolean drawGrip;
    /**
     * Supplies the halo drawn behind the icon; reset on hover and hidden when a press is consumed.
     */
    private GlowEffect glowEffect = new GlowEffect(this);

    public AbstractIconButton(ImageIcon icon, String text, Component owner) {
        super(text, owner);
        this.icon = icon;
        // createIconSize runs before the subclass's own fields are initialised, so overrides must
        // not depend on them.
        this.iconSize = createIconSize();
        this.iconBounds = new Rectangle();
        // Reassigns the parameter, so the pressed icon below is built from the resized icon, not
        // from the default-theme tint.
        icon = resizeIcon(icon, this.iconSize, getMargin());
        this.icon = scaleIcon(icon);
        this.pressedIcon = createPressedIcon(icon);
        this.drawGrip = true;
    }

    @Override
    public void refreshLines() {
        super.refreshLines();
        if (disabledIcon != null) {
            disabledIcon = null;
        }
    }

    /**
     * Recomputes only when the layout is dirty, the bold font height changed or the width differs.
     * Height is top and bottom margin plus icon height, plus one font height per wrapped line
     * while the grip is on; 2-pixel margins, a 35-pixel icon and two 15-pixel lines give 2+2+35+30
     * = 69.
     */
    @Override
    public void updateLayout(Graphics g, int w) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        g.setFont(font);
        FontMetrics fm = FallbackFont.getMetrics(font);
        int fh = fm.getHeight();
        if (lastFontHeight != fh) {
            lastFontHeight = fh;
            layoutDirty = true;
        }
        if (layoutDirty || bounds.width != w) {
            Insets pd = getMargin();
            int hh = pd.top + pd.bottom + getIconSize().height;
            if (drawGrip) {
                wrapText(g, w);
                hh += this.lines.size() * fh;
            }
            bounds.setSize(w, hh);
            // Runs after setSize because the icon is centred on the new width.
            updateIconBounds();
            layoutDirty = false;
        }
    }

    /**
     * Keeps the icon area aligned with the new position without redoing the text layout.
     */
    @Override
    public void moveTo(int x, int y) {
        bounds.setLocation(x, y);
        updateIconBounds();
    }

    /**
     * Builds a fresh rectangle whose height is the bottom margin, the icon height and, with the
     * grip on, one plain-font line height per wrapped line; the stored bounds keep the height set
     * by updateLayout.
     */
    @Override
    public Rectangle getBounds() {
        int hh = getMargin().bottom + iconBounds.height;
        if (isGripVisible()) {
            FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            for (int i = 0; i < lines.size(); i++) {
                hh += fm.getHeight();
            }
        }
        return new Rectangle(bounds.x, bounds.y, bounds.width, hh);
    }

    public Dimension getIconSize() {
        return iconSize;
    }

    protected abstract Dimension createIconSize();

    /**
     * Subtraction binds tighter than the shift, so with width 80 and a 35-wide icon the area
     * starts (80 - 35) >> 1 = 22 pixels in. Only x, y and width of getBounds are read, and they
     * equal the stored bounds.
     */
    private void updateIconBounds() {
        Dimension isz = getIconSize();
        Rectangle bounds = getBounds();
        Insets pd = getMargin();
        int xx = bounds.x + (bounds.width - isz.width >> 1);
        int yy = bounds.y + pd.top;
        iconBounds.setBounds(xx, yy, isz.width, isz.height);
    }

    /**
     * Greedy wrap on spaces: words are appended while the joined string fits in w, otherwise the
     * line so far is stored and the word starts a new one. A word wider than w stays whole on its
     * own line, and empty text yields no lines. If "Open File" fits but "Open File Now" does not,
     * the lines are "Open File" and "Now".
     */
    @Override
    protected void wrapText(Graphics g, int w) {
        lines.clear();
        FontMetrics fm = g.getFontMetrics();
        String text = "";
        int i0 = 0, i = this.text.indexOf(' ');
        if (i < 0) {
            i = this.text.length();
        }
        while (i0 < this.text.length()) {
            String part = this.text.substring(i0, i);
            String nxt;
            if (text.length() > 0) {
                nxt = text + " " + part;
            } else {
                nxt = part;
            }
            int sw = fm.stringWidth(nxt);
            if (sw > w) {
                if (text.length() > 0) {
                    lines.add(text);
                }
                text = part;
            } else {
                text = nxt;
            }
            // Steps past the space; when no space remains, the text length serves as the next
            // break.
            i0 = i + 1;
            i = this.text.indexOf(' ', i0);
            if (i < 0) {
                i = this.text.length();
            }
        }
        if (text.length() > 0) {
            lines.add(text);
        }
    }

    @Override
    public void draw(Graphics g) {
        paintCorners(g);
        paintIcon(g);
        if (isGripVisible()) {
            // paint the label with desktop rendering hints, then restore the previous ones
            Graphics2D g2 = (Graphics2D) g;
            RenderingHintsCache cache = RenderingHintsCache.getInstance();
            Map oldHints = cache.getHints(g2);
            cache.setHints(g2, cache.getDesktopHints());
            paintLabel(g);
            cache.setHints(g2, oldHints);
        }
    }

    /**
     * Corners appear only on an enabled, selected button.
     */
    protected void paintCorners(Graphics g) {
        if (!isEnabled()) {
            return;
        }
        Rectangle r = this.bounds;
        if (isSelected()) {
            drawCorners(g, r.x, r.y, r.width, r.height);
        }
    }

    /**
     * Draws a bevel with 2-pixel chamfered corners, WHITE_LINE along the bottom and right edges
     * and BLACK_LINE along the top and left, then restores the caller's colour.
     */
    private void drawCorners(Graphics g, int x, int y, int w, int h) {
        Color c = g.getColor();
        g.setColor(WHITE_LINE);
        g.drawLine(x, y + h - 3, x + 2, y + h - 1);
        g.drawLine(x + w - 3, y, x + w - 1, y + 2);
        g.drawLine(x + 2, y + h - 1, x + w - 3, y + h - 1);
        g.drawLine(x + w - 1, y + 2, x + w - 1, y + h - 3);
        g.drawLine(x + w - 1, y + h - 3, x + w - 3, y + h - 1);
        g.setColor(BLACK_LINE);
        g.drawLine(x + 2, y, x + w - 3, y);
        g.drawLine(x, y + 2, x, y + h - 3);
        g.drawLine(x + 2, y, x, y + 2);
        g.setColor(c);
    }

    protected void paintIcon(Graphics g) {
        if (this.icon == null) {
            return;
        }
        ImageIcon toDraw;
        int xx, yy;
        int w = this.icon.getIconWidth();
        int h = this.icon.getIconHeight();
        // Centres the icon's own size inside the icon area; hover or selection then shifts it one
        // pixel down and right.
        xx = iconBounds.x + (iconBounds.width - w >> 1);
        yy = iconBounds.y + (iconBounds.height - h >> 1);
        if (hovered || isSelected()) {
            xx += 1;
            yy += 1;
        }
        if (isEnabled()) {
            // Dropping the gray copy here means a later disable rebuilds it from the current icon.
            if (disabledIcon != null) {
                disabledIcon = null;
            }
            toDraw = this.icon;
            if (pressed && pressedIcon != null) {
                toDraw = pressedIcon;
            }
            // paint
            if (toDraw != null) {
                Color gc = ToolbarSettings.getInstance().getShortcutGlowColor();
                glowEffect.setGlowColor(gc);
                glowEffect.setHeight(h);
                glowEffect.setWidth(w);
                glowEffect.setSource(toDraw.getImage());
                Image img = glowEffect.getGlowImage();
                if (img != null) {
                    // The glow goes first, 5 pixels up and left and 18 pixels larger each way, so
                    // the icon drawn next sits on top of it.
                    g.drawImage(img, xx - 5, yy - 5, w + 18, h + 18, null);
                }
                g.drawImage(toDraw.getImage(), xx, yy, w, h, null);
            }
        } else {
            // The gray copy is built once while disabled and drawn at its own size rather than
            // scaled to w by h.
            if (disabledIcon == null) {
                if (this.icon != null) {
                    disabledIcon = ImageTools.toGrayIcon(this.icon);
                }
            }
            if (disabledIcon != null) {
                g.drawImage(disabledIcon.getImage(), xx, yy, null);
            }
        }
    }

    /**
     * Text starts below the icon area at bounds.y + margin.top + iconSize.height, first baseline
     * one ascent lower. Colour goes pressed, then enabled foreground, then gray; each line is
     * centred and pinned to the left edge when wider than the button.
     */
    @Override
    protected void paintLabel(Graphics g) {
        if (!drawGrip) {
            return;
        }
        int yy = bounds.y + margin.top + iconSize.height;
        if (pressed) {
            g.setColor(HIGHLIGHT_COLOR);
        } else if (isEnabled()) {
            g.setColor(getForeground());
        } else {
            g.setColor(Color.GRAY);
        }
        g.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        FontMetrics fm = g.getFontMetrics();
        int lh = fm.getHeight();
        int yyy = yy + fm.getAscent();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            int xxx = bounds.x + ((bounds.width - fm.stringWidth(line)) >> 1);
            if (xxx < bounds.x) {
                xxx = bounds.x;
            }
            g.drawString(line, xxx, yyy);
            yyy += lh;
        }
    }

    /**
     * Only a real change marks the layout dirty, so the next updateLayout adds or removes the
     * label height.
     */
    public void setGripVisible(boolean val) {
        if (drawGrip == val) {
            return;
        }
        drawGrip = val;
        layoutDirty = true;
    }

    /**
     * Like the inherited version but also restarts the glow each time the pointer is inside; a
     * point outside leaves hovered as it was.
     */
    @Override
    public boolean updateHover(int x, int y) {
        if (!isEnabled()) {
            hovered = false;
            return false;
        }
        if (bounds.contains(x, y)) {
            hovered = true;
            glowEffect.reset();
            return true;
        }
        return false;
    }

    /**
     * Hides the glow when a press is consumed, then follows the inherited rule: true only if
     * pressed or hovered, clearing both.
     */
    @Override
    public boolean consumeClick() {
        if (!isEnabled()) {
            hovered = false;
            pressed = false;
            return false;
        }
        if (pressed) {
            glowEffect.hide();
        }
        if (!pressed && !hovered) {
            return false;
        }
        pressed = false;
        hovered = false;
        return true;
    }

    public boolean isGripVisible() {
        return drawGrip;
    }

    /**
     * Tints only when the default theme exists and reports isVersion2024; otherwise the icon
     * passes through unchanged.
     */
    private ImageIcon scaleIcon(ImageIcon ico) {
        if (ico == null) {
            return ico;
        }
        ColorTheme theme = ThemeManager.getInstance().getThemes().getDefaultTheme();
        if (theme != null && theme.isVersion2024()) {
            ico = theme.tint(ico);
        }
        return ico;
    }

    /**
     * Same rule as scaleIcon but with the alternate theme.
     */
    private ImageIcon createPressedIcon(ImageIcon ico) {
        if (ico == null) {
            return ico;
        }
        ColorTheme theme = ThemeManager.getInstance().getThemes().getAlternateTheme();
        if (theme != null && theme.isVersion2024()) {
            ico = theme.tint(ico);
        }
        return ico;
    }

    /**
     * Subtracts the margins from the icon area, so 35 by 35 with 2-pixel margins scales the icon
     * to 31 by 31.
     */
    private ImageIcon resizeIcon(ImageIcon icon, Dimension iconSize, Insets pd) {
        if (icon == null) {
            return icon;
        }
        return ImageTools.scaleIcon(icon,
                iconSize.width - pd.left - pd.right,
                iconSize.height - pd.top - pd.bottom);
    }
}
