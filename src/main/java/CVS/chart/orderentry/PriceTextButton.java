/*
 * Rounded order button split into two halves. The top half shows the button text, and the bottom
 * half shows the contract drawn by the TextRenderer that EmphasisManager gives for it, using a
 * separator and a blank character.
 */
package CVS.chart.orderentry;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.contract.Contract;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;
import javax.swing.SwingConstants;

public class PriceTextButton extends RoundedTextButton {

    private Contract contract;
    private String separator = "-";
    /**
     * Passed to the renderer as the blank character; 0x20 is a space.
     */
    private char blankChar = (char) 0x20;

    public PriceTextButton(byte theme, ActionTarget controller, int w, int h, String text, ChartSettings2 chartSettings2) {
        // The height is doubled, so each half gets the height the caller asked for.
        super(theme, controller, w, 2 * h, text, chartSettings2);
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    @Override
    void paintPixels(Graphics graphics, InteractionMode paintMode, int x, int y, Color pixelColor) {
        if (this.text == null || this.text.length() == 0) return;

        try {
            Font originalFont = graphics.getFont();

            Graphics2D g = (Graphics2D) graphics;
            final RenderingHintsCache rhc = RenderingHintsCache.getInstance();
            final Map savedRenderingHints = rhc.getHints(g);
            rhc.setHints(g, rhc.getDesktopHints());
            g.setFont(this.font);
            Dimension rtmp = rhc.getStringSize(g, this.font, this.text);
            // Centers the text box vertically in the top half and uses the box's bottom as the
            // baseline. With height2 40 and a text height of 12, (20 - 12) / 2 + 12 gives 16.
            int sTopY = (this.height2 / 2 - rtmp.height) / 2 + rtmp.height;
            int sxOffset = (this.width2 - rtmp.width) / 2;
            if (paintMode == InteractionMode.SELECTION) {
                graphics.setColor(ChartColors.BACKGROUND);
            } else {
                graphics.setColor(pixelColor);
            }
            g.drawString(this.text, x + sxOffset, y + sTopY);

            TextRenderer renderer = EmphasisManager.getInstance().getRenderer(this.contract);
            // The renderer's box is the bottom half: it starts height2 / 2 below y and spans the
            // full width2.
            Rectangle textBounds = new Rectangle(x, y + this.height2 / 2, this.width2, this.height2 / 2);

            Color backColor = paintMode == InteractionMode.SELECTION ? ChartColors.BACKGROUND : pixelColor;
            graphics.setFont(this.secondaryFont);
            renderer.drawText(graphics, textBounds, SwingConstants.CENTER, SwingConstants.CENTER, backColor, this.blankChar, this.separator);
            // Restores the hints and font saved at the start, so later painting on the same
            // Graphics is unaffected.
            rhc.setHints(g, savedRenderingHints);
            g.setFont(originalFont);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "OEPriceTextButton - paint image");
        }
    }
}
