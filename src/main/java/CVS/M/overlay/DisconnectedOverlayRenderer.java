/*
 * Paints the disconnection overlay: a half-transparent black fill over the whole area, then an
 * alert icon and a localized message side by side, centred as one group.
 * ServerStatusOverlayHandler owns one instance and hands it to a ShadeOverlayPanel, which calls
 * render on each paint. The handler calls release during teardown, and release drops all four
 * fields.
 */
package CVS.M.overlay;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Renders a 'Disconnected from server' message in large white letters on dark background when disconnected from server.
 */


class DisconnectedOverlayRenderer extends LifecycleObject implements OverlayRenderer {
    private String message = Messages.getMessage("General", "id_disconnected_from_server");
    /**
     * Alpha 127 of 255 lets the frame content show through at about half strength.
     */
    private Color background = new Color(0, 0, 0, 127);
    private ImageIcon icon = IconLoader.loadIcon("Alert Large");
    private Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    /*  ========  Overlay renderer =========   */

    @Override
    public void render(Graphics2D g, int containerWidth, int containerHeight) {
        try {
            g.setColor(background);
            g.fillRect(0, 0, containerWidth, containerHeight);

            // The text is bold at 3.9 times the default font size; a 12-point base gives about
            // 46.8 points.
            g.setFont(FontFactory.deriveFontBySizeAndStyle(font, font.getSize() * 3.9f, FontStyle.STYLE_BOLD));

            FontMetrics fm = g.getFontMetrics();
            int textWidth = fm.stringWidth(message);
            int textHeight = fm.getAscent(); // from baseline to top of uppercase

            int iconWidth = icon.getIconWidth();
            int iconHeight = icon.getIconHeight();
            int iconTextGap = 30;

            // Get total widths combined of original icon + gap + text
            int totalWidth = iconWidth + iconTextGap + textWidth;
            // The group is as tall as the taller of icon and text, and each of the two is centred
            // vertically within that height.
            int maxHeight = Math.max(iconHeight, textHeight);

            // Centre horizontally and vertically
            int groupStartX = (containerWidth - totalWidth) / 2;
            // For example, an 800x600 area with a 64x64 icon and 400 pixels of text gives
            // totalWidth 494 and groupStartX 153; with an ascent of 50, maxHeight is 64 and
            // groupStartY is 268.
            int groupStartY = (containerHeight - maxHeight) / 2;

            // Icon position
            int iconX = groupStartX;
            int iconY = groupStartY + (maxHeight - iconHeight) / 2;

            g.drawImage(icon.getImage(), iconX, iconY, null);

            // Text position
            int textX = iconX + iconWidth + iconTextGap;
            // The baseline is placed at the group's top plus half of (maxHeight + ascent), raised
            // by the descent and lowered by 2 pixels; with maxHeight 64 and ascent 50 that is
            // groupStartY + 57 - descent + 2.
            int textY = groupStartY + (maxHeight + textHeight) / 2 - fm.getDescent() + 2;

            RenderingHintsCache c = RenderingHintsCache.getInstance();

            // The current hints are saved before desktop text hints are applied and are restored
            // after drawing, so the caller's Graphics keeps its own settings.
            Map ch = c.getHints(g);
            c.setHints(g, c.getDesktopHints());

            g.setColor(Color.WHITE);
            g.drawString(message, textX, textY);

            c.setHints(g, ch);
        } catch (Throwable t) {
            // Throwable is caught so a painting failure is reported instead of escaping into the
            // paint cycle.
            ErrorReporter.report(t, getClass(), "DisconnectedOverlayRenderer - render()");
        }
    }

    /*  ========  Disposable  ========  */

    @Override
    public void release() {
        this.message = null;
        this.font = null;
        this.background = null;
        this.icon = null;
    }
}
