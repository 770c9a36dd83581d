/*
 * Shows a bold white title on a black strip above the price ladder. The label reads "Pad" until
 * updateHeader sets it to the base price level's label and restyles it from the selector config's
 * font.
 */
package CVS.priceselector;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class PriceSelectorHeader extends ComponentPanel {

    private AutoSizeLabel titleLabel = new AutoSizeLabel("Pad");

    /**
     * Create a new header
     */
    public PriceSelectorHeader() {

        // build the layout
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // Glue on both sides keeps the label centred horizontally at its own width, however wide
        // the strip becomes.
        this.add(Box.createHorizontalGlue());
        this.add(this.titleLabel);
        this.add(Box.createHorizontalGlue());

        // set the border
        this.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    }

    /**
     * Update the header information
     */
    public void updateHeader(SelectorConfig config, PriceLevel initialPrice) {
        // Any failure is reported rather than thrown, for example a null config or price level.
        // Styling applied before the failing step stays in place.
        try {
            Font padFont = config.getFont();
            padFont = FontFactory.deriveFontByStyle(padFont, FontStyle.STYLE_BOLD);
            this.titleLabel.setFont(padFont);
            this.titleLabel.setText(initialPrice.getLabel());
            this.titleLabel.setForeground(Color.WHITE);

            this.setBackground(Color.BLACK);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - init header");
        }
    }
}
