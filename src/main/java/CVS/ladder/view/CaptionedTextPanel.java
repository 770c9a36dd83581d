package CVS.ladder.view;

import CVS.ProductConfig;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.contract.Contract;
import CVS.text.EmphasisManager;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Draws an optional label followed by text. Plain mode right-aligns the text or cuts it with an
 * ellipsis. Boxed mode hands it to the emphasis renderer for the current contract.
 */
public class CaptionedTextPanel extends ComponentPanel {

    /** Padding. */
    private static int padding = 2;

    /** Border. */
    private Border border;

    /** Label. */
    private String label;

    /** Text. */
    private String text;

    /**
     * <code>true</code> if the text content is drawn
     * as a box after the label.
     */
    private boolean rightAligned;

    /** Fill character. */
    private char fillChar;

    /** Text bounds on screen. */
    private Rectangle bounds;

    /** Contract. */
    private Contract lots;

    /**
     * Creates a new <code>CaptionedTextPanel</code> instance.
     */
    public CaptionedTextPanel() {
        this(null, false);
    }

    /**
     * Creates a new <code>CaptionedTextPanel</code> instance.
     */
    public CaptionedTextPanel(String label) {
        this(label, false);
    }

    /**
     * Creates a new <code>CaptionedTextPanel</code> instance.
     */
    public CaptionedTextPanel(String label, boolean rightAligned) {
        this.rightAligned = rightAligned;

        this.label = label;
        this.fillChar = ' ';

        if(rightAligned) {
            // Only allocated in boxed mode, which is the only mode that calls drawBoxedText.
            bounds = new Rectangle();
        }

        border = BorderFactory.createLineBorder(ThemeColors.BORDER_GRAY);
        setBorder(border);
    }

    /**
     * Sets the text.
     */
    public void setText(String text) {
        // Stored trimmed. Null stays null and draws no text.
        this.text = (text == null) ? null : text.trim();
        repaint();
    }

    public String getText() {
        return text;
    }

    /**
     * Resets the border of the text field.
     */
    public void resetBorder() {
        setBorder(border);
    }

    /**
     * Sets the fill character, if the colored box is displayed.
     */
    public void setFillChar(char fillChar) {
        this.fillChar = fillChar;
    }

    /**
     * Clears the text.
     */
    public void clear() {
        // Restores empty text, blank fill, no tooltip and no contract.
        setText("");
        setFillChar(' ');
        setToolTipText(null);

        // unset the lots text
        setLots((Contract) null);
    }

    /**
     * Gets the label.
     */
    private String getLabel() {
        return label;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        try {

            // cache settings
            RenderingHintsCache cache = RenderingHintsCache.getInstance();
            Graphics2D g2d = (Graphics2D) g;
            // The current hints are saved here and put back after painting, so the desktop hints
            // do not stay on the Graphics.
            Map cache_ = cache.getHints(g2d);
            cache.setHints(g2d, cache.getDesktopHints());

            // apply the color
            applyTextColor(g);

            // paint the label
            drawLabel(g, getLabel());

            if(rightAligned) {
                drawBoxedText(g, getLabel(), getText());
            } else {
                drawAlignedText(g, getLabel(), getText());
            }

            // restore cache
            cache.setHints(g2d, cache_);
        } catch(Exception ex) {
            ErrorReporter.report(ex, getClass(), "Paint components");
        }
    }

    private void applyTextColor(Graphics g) {
        // Product type 18 keeps the Graphics color; all others paint black.
        if(ProductConfig.getProductType() != 18) {
            g.setColor(Color.BLACK);
        }
    }

    private void drawLabel(Graphics g, String label) {
        if(label == null) {
            return;
        }

        FontMetrics fm = g.getFontMetrics();
        // Vertically centered baseline: height 20, font height 14 and ascent 11 give y = 3 + 11 =
        // 14.
        g.drawString(label, padding,
                (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
    }

    private void drawAlignedText(Graphics g, String label, String text) {
        if(text == null) {
            return;
        }

        FontMetrics fm = g.getFontMetrics();

        int startX = padding;
        int startY = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();

        if(label != null) {
            startX = startX + fm.stringWidth(label);
        }

        // Drawing with alignment.
        int textWidth = fm.stringWidth(text);
        int maxWidth = getWidth() - startX - padding;

        if(maxWidth < textWidth) {
            String ellipsis = "...";
            int ellipsisWidth = fm.stringWidth(ellipsis);

            String line = text;
            int width = textWidth;
            // Drops one trailing character at a time until text plus "..." fits. If nothing fits,
            // only "..." is drawn.
            while(line.length() > 0 && width + ellipsisWidth > maxWidth) {
                line = line.substring(0, line.length() - 1);
                width = fm.stringWidth(line);
            }

            // Write the shorter line along with the ellipsis.
            g.drawString(line + ellipsis, startX, startY);
        } else {

            // Fitting text is right-aligned after a label, otherwise left-aligned with double
            // padding.
            if(label != null) {
                // Right align the text
                startX = getWidth() - textWidth - padding - getInsets().left;
            } else {
                // Left align the text
                startX += padding;
            }

            // Write the entire text.
            g.drawString(text, startX, startY);
        }
    }

    private void drawBoxedText(Graphics g, String label, String text) {
        if(text == null) {
            return;
        }

        // Example: width 100, insets.left 1, label width 30 give boxWidth 67 and position 31. pad
        // is 4 with a label and 2 without.
        int boxWidth = getWidth() - padding - getInsets().left;
        int boxHeight = getHeight();
        int pad = 2;

        int position = padding;
        if(label != null) {
            FontMetrics fm = g.getFontMetrics();
            int width = fm.stringWidth(label);

            boxWidth -= width;
            position += width - getInsets().left;
            pad = 4;
        }

        // bounds.y is never set and stays 0.
        bounds.x = position;
        bounds.width = boxWidth;
        bounds.height = boxHeight;

        // The emphasis manager draws the text.
        EmphasisManager eManager = EmphasisManager.getInstance();
        // lots is null after clear() and is passed to the renderer lookup as is.
        eManager.getRenderer(lots).drawText(g, bounds, pad, SwingConstants.CENTER,
                g.getColor(), fillChar,
                text);
    }

    /**
     * Sets the lots text associated with this text field.
     */
    public void setLots(Contract lots) {
        this.lots = lots;
    }
}
