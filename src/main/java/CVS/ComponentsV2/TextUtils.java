/*
 * Static helpers for measuring, truncating and drawing single-line text in Swing, plus focus and
 * flag utilities. Text holding combining or surrogate chars, and text drawn to a printer, goes
 * through TextLayout or LineBreakMeasurer; other text is measured char by char with FontMetrics.
 * truncateText and drawCaret copy their string into one shared char buffer only while holding
 * LOCK. Printed text is justified to its width in FONT_RENDER_CONTEXT, and drawCaret repeats that
 * so the caret lines up with what drawText drew.
 */
package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterGraphics;
import java.text.AttributedString;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class TextUtils {
    /**
     * Uses an identity transform with no antialiasing and no fractional metrics; printed text is
     * justified to the width it has in this context.
     */
    public static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(null, false, false);
    /**
     * Key under which a component stores the text rendering hint that drawText applies.
     */
    public static final Object CLIENT_PROPERTY_KEY = new Object();
    private static final Object LOCK = new Object();
    /**
     * Scratch copy of the string being examined. It is reused while long enough and otherwise
     * replaced by a longer array, so only its first len chars are meaningful.
     */
    private static char[] charBuffer = new char[100];

    public static boolean containsCombining(char[] chars, int start, int limit) {
        return TextUtils.scanCombining(chars, start, limit);
    }

    /**
     * Returns true inside these inclusive ranges: 768–879, 1424–1791, 2304–3711, 6016–6143,
     * 8204–8205, 8234–8238 and 8298–8303. For example, 800 is true, 1000 falls in a gap and is
     * false, and 8300 is true.
     */
    static boolean isCombiningCodePoint(int ch) {
        if (ch < 768 || ch > 8303) {
            return false;
        }
        if (ch <= 879) {
            return true;
        }
        if (ch < 1424) {
            return false;
        }
        if (ch <= 1791) {
            return true;
        }
        if (ch < 2304) {
            return false;
        }
        if (ch <= 3711) {
            return true;
        }
        if (ch < 6016) {
            return false;
        }
        if (ch <= 6143) {
            return true;
        }
        if (ch < 8204) {
            return false;
        }
        if (ch <= 8205) {
            return true;
        }
        if (ch >= 8234 && ch <= 8238) {
            return true;
        }
        return ch >= 8298;
    }

    static boolean isCombiningChar(char ch) {
        // Surrogate halves also count, so any supplementary character sends the string down the
        // layout-based path.
        return TextUtils.isCombiningCodePoint(ch) || ((ch >= '\ud800' && ch <= '\udfff'));
    }

    private static boolean scanCombining(char[] chars, int start, int limit) {
        for (int ch = start; ch < limit; ++ch) {
            // Chars below 768 are skipped without running the range checks.
            if (chars[ch] < '\u0300' || !TextUtils.isCombiningChar(chars[ch])) continue;
            return true;
        }
        return false;
    }

    public static Object getTextHint(JComponent comp) {
        if (comp != null) {
            return comp.getClientProperty(CLIENT_PROPERTY_KEY);
        }
        return null;
    }

    public static FontMetrics getFontMetrics(JComponent comp, Font font) {
        if (comp != null) {
            return comp.getFontMetrics(font);
        }
        // With no component, metrics come from the default screen device's full-screen window, or
        // from the default toolkit when there is none.
        Window window = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getFullScreenWindow();
        if (window != null) {
            return window.getFontMetrics(font);
        }
        return Toolkit.getDefaultToolkit().getFontMetrics(font);
    }

    public static int stringWidth(FontMetrics metrics, String text) {
        // Null or empty text measures 0 without touching the metrics.
        if (text == null || text.equals("")) {
            return 0;
        }
        return metrics.stringWidth(text);
    }

    public static String fitText(JComponent component, FontMetrics fm, String str, int maxTextWidth) {
        if (str == null || str.equals("")) {
            return "";
        }
        // Text that already fits is returned unchanged, with no ellipsis.
        if (TextUtils.stringWidth(fm, str) > maxTextWidth) {
            str = TextUtils.truncateText(component, fm, str, maxTextWidth);
        }
        return str;
    }

    /**
     * str must be non-null, as fitText guarantees. The result always ends in "...", even when str
     * would have fitted.
     */
    public static String truncateText(JComponent component, FontMetrics fm, String str, int maxTextWidth) {
        String suffix = "...";
        int len = str.length();
        // The budget for the text is the width left after the ellipsis. When the ellipsis alone
        // fills maxTextWidth, only "..." is returned.
        int width = maxTextWidth - TextUtils.stringWidth(fm, suffix);
        if (width <= 0) {
            return suffix;
        }
        boolean isComplex = false;
        Object object = LOCK;
        synchronized (object) {
            if (charBuffer != null && charBuffer.length >= len) {
                str.getChars(0, len, charBuffer, 0);
            } else {
                charBuffer = str.toCharArray();
            }
            isComplex = TextUtils.containsCombining(charBuffer, 0, len);
            if (!isComplex) {
                // Adds char widths until one overflows, then cuts before that char. With a width
                // of 20 and chars 6 pixels wide, the sums run 6, 12, 18, 24; the fourth overflows,
                // so three chars are kept.
                int lineWidth = 0;
                for (int i = 0; i < len; ++i) {
                    lineWidth += fm.charWidth(charBuffer[i]);
                    if (lineWidth <= width) continue;
                    str = str.substring(0, i);
                    break;
                }
            }
        }
        if (isComplex) {
            FontRenderContext frc = TextUtils.renderContextOf(component, fm);
            AttributedString text = new AttributedString(str);
            LineBreakMeasurer measurer = new LineBreakMeasurer(text.getIterator(), frc);
            // nextOffset gives the end of the first line that fits in width, at a break position
            // the measurer chooses.
            int offset = measurer.nextOffset(width);
            str = str.substring(0, offset);
        }
        return str + suffix;
    }

    public static void drawText(JComponent component, Graphics g, String text, int x, int y) {
        if (text == null || text.length() == 0) {
            return;
        }
        // On the printing path the layout is justified to the string's width in
        // FONT_RENDER_CONTEXT, so printed text follows that measurement rather than the printer's
        // own metrics.
        if (TextUtils.isPrinting(g)) {
            Graphics2D g2 = TextUtils.asGraphics2D(g);
            if (g2 != null) {
                Font font = g2.getFont();
                FontRenderContext frc = g2.getFontRenderContext();
                Rectangle2D bounds = font.getStringBounds(text, FONT_RENDER_CONTEXT);
                float pw = (float) bounds.getWidth();
                TextLayout layout = new TextLayout(text, font, frc);
                layout = layout.getJustifiedLayout(pw);
                Color c = g2.getColor();
                // A ThemeColor is swapped for its plain Color while drawing, and the original is
                // put back afterwards.
                if (c instanceof ThemeColor) {
                    g2.setColor(((ThemeColor) c).getColor());
                }
                layout.draw(g2, x, y);
                g2.setColor(c);
                return;
            }
        }
        // The one hint object stored under CLIENT_PROPERTY_KEY is applied to whichever of the
        // antialiasing and LCD contrast keys accepts it.
        Object hint = TextUtils.getTextHint(component);
        if (hint != null && g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            Object saveAA = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
            // If the hint already equals the current antialiasing value, or the key rejects it,
            // saveAA is cleared.
            if (hint != saveAA && RenderingHints.KEY_TEXT_ANTIALIASING.isCompatibleValue(hint)) {
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hint);
            } else {
                saveAA = null;
            }
            Object contrast = g2.getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST);
            // contrast likewise keeps the old value only when the hint replaced it.
            if (hint.equals(contrast) || !RenderingHints.KEY_TEXT_LCD_CONTRAST.isCompatibleValue(hint)) {
                contrast = null;
            } else {
                g2.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, hint);
            }
            g.drawString(text, x, y);
            // Only hints that were actually replaced are restored
            if (saveAA != null) {
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, saveAA);
            }
            if (contrast != null) {
                g2.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, contrast);
            }
            return;
        }
        g.drawString(text, x, y);
    }

    /**
     * Draws the text, then a bar 1 pixel high at y + 1 under the char at index, as wide as that
     * char. An index outside 0..length-1 draws the text with no bar.
     */
    public static void drawCaret(JComponent comp, Graphics g, String text, int index, int x, int y) {
        if (text == null || text.length() == 0) {
            return;
        }
        TextUtils.drawText(comp, g, text, x, y);
        int length = text.length();
        if (index < 0 || index >= length) {
            return;
        }
        int xcaret = 0;
        int wcaret = 0;
        int hcaret = 1;
        boolean isComplex = false;
        boolean isPrinting = TextUtils.isPrinting(g);
        // Printing always takes the layout path, so the caret follows the justified text that
        // drawText produced.
        isComplex = isPrinting;
        if (!isComplex) {
            Object object = LOCK;
            synchronized (object) {
                if (charBuffer != null && charBuffer.length >= length) {
                    text.getChars(0, length, charBuffer, 0);
                } else {
                    charBuffer = text.toCharArray();
                }
                isComplex = TextUtils.containsCombining(charBuffer, 0, length);
            }
        }
        if (!isComplex) {
            FontMetrics fm = g.getFontMetrics();
            // Example: for text "abc", index 1, x 10 and chars 7 pixels wide, the bar starts at x
            // 17 and is 7 wide.
            xcaret = x + TextUtils.stringWidth(fm, text.substring(0, index));
            wcaret = fm.charWidth(text.charAt(index));
        } else {
            TextLayout layout;
            Graphics2D g2 = TextUtils.asGraphics2D(g);
            // If g is not a Graphics2D, xcaret and wcaret stay 0 and the bar below has no width.
            if (g2 != null) {
                layout = new TextLayout(text, g2.getFont(), g2.getFontRenderContext());
                if (isPrinting) {
                    Font font = g2.getFont();
                    Rectangle2D bounds = font.getStringBounds(text, FONT_RENDER_CONTEXT);
                    float pw = (float) bounds.getWidth();
                    layout = layout.getJustifiedLayout(pw);
                }
                // The highlight between the char's leading and trailing edges gives its visual
                // bounds relative to the layout origin, hence the added x.
                Shape carets = layout.getVisualHighlightShape(TextHitInfo.leading(index), TextHitInfo.trailing(index));
                Rectangle rect = carets.getBounds();
                xcaret = x + rect.x;
                wcaret = rect.width;
            }
        }
        g.fillRect(xcaret, y + 1, wcaret, hcaret);
    }

    public static Graphics2D asGraphics2D(Graphics g) {
        if (g instanceof Graphics2D) {
            return (Graphics2D) g;
        }
        return null;
    }

    public static FontRenderContext renderContextOf(Component c) {
        // Uses the component's own font; c must not be null.
        assert (c != null);
        FontMetrics fm = c.getFontMetrics(c.getFont());
        return fm.getFontRenderContext();
    }

    private static FontRenderContext renderContextOf(Component c, FontMetrics metrics) {
        assert (metrics != null || c != null);
        // Given metrics win, and the component is consulted only when metrics is null.
        return metrics != null ? metrics.getFontRenderContext() : TextUtils.renderContextOf(c);
    }

    static boolean isPrinting(Graphics g) {
        return g instanceof PrinterGraphics || g instanceof PrintGraphics;
    }

    public static void focusComponent(Component fld) {
        // A focus-cycle-root container hands focus to its default component. Otherwise the next
        // component after it in the enclosing cycle is used, but only if it lies inside the
        // container. Failing both, the component itself is focused if it can be.
        if (fld instanceof Container) {
            Container cont = (Container) fld;
            if (cont.isFocusCycleRoot()) {
                Component comp = cont.getFocusTraversalPolicy().getDefaultComponent(cont);
                if (comp != null) {
                    comp.requestFocus();
                    return;
                }
            }
            Container twin = cont.getFocusCycleRootAncestor();
            if (twin != null) {
                Component comp = twin.getFocusTraversalPolicy().getComponentAfter(twin, cont);
                if (comp != null && SwingUtilities.isDescendingFrom(comp, cont)) {
                    comp.requestFocus();
                    return;
                }
            }
        }
        if (fld.isFocusable()) {
            fld.requestFocus();
        }
    }

    /**
     * Returns true for any focusable component, whether or not focus actually moved. A
     * non-focusable JComponent reports requestFocusInWindow's result, and null or any other
     * component gives false.
     */
    public static boolean requestFocusIfPossible(Component fld) {
        if (fld != null) {
            if (fld.isFocusable()) {
                TextUtils.focusComponent(fld);
                return true;
            }
            if (fld instanceof JComponent) {
                return ((JComponent) fld).requestFocusInWindow();
            }
        }
        return false;
    }

    /**
     * Bits 64 and 128 of compMask choose the flag: 128 gives 1, 64 gives 2, and both give
     * 0x40000000. With neither bit set, dialogMask is searched in the order 2, 1, 0x40000000. The
     * result is then masked by dialogMask, so compMask 128 with dialogMask 2 yields 0, while
     * compMask 0 with dialogMask 3 yields 2.
     */
    public static int resolveFlags(int compMask, int dialogMask) {
        int compFlag = compMask & 0xC0;
        int flag = 0;
        switch (compFlag) {
            case 128: {
                flag = 1;
                break;
            }
            case 64: {
                flag = 2;
                break;
            }
            case 192: {
                flag = 0x40000000;
                break;
            }
            default: {
                if ((dialogMask & 2) != 0) {
                    flag = 2;
                    break;
                }
                if ((dialogMask & 1) != 0) {
                    flag = 1;
                    break;
                }
                if ((dialogMask & 0x40000000) == 0) break;
                flag = 0x40000000;
            }
        }
        flag &= dialogMask;
        return flag;
    }
}
