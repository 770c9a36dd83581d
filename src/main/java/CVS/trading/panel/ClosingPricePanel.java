/*
 * Builds a centred, single-line bold heading from the localized "will close above?" phrase, the
 * strike label and a question mark, with the strike in its own colour. The owning panel pushes
 * fonts and theme colours in through setFont and applyTheme.
 */
package CVS.trading.panel;

import CVS.cache.ContractCode;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.TransparentPanel;
import CVS.look.settings.LookSettings;
import CVS.ui.format.LocalizedText;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Ticket header row asking whether the price will close above the strike.
 */
class ClosingPricePanel extends TransparentPanel {

    private final JLabel valueLabel;
    private final JLabel prefixLabel;
    private final JLabel suffixLabel;


    public ClosingPricePanel(ContractCode strike) {
        final String prefixText = LocalizedText.text("will close above?");
        this.prefixLabel = new JLabel(prefixText + " ");
        this.valueLabel = new JLabel(strike.getLabel());
        this.suffixLabel = new JLabel(" ?");
        this.valueLabel.setForeground(LookSettings.MID_BLUE);

        layoutLabels();
    }

    private void layoutLabels() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(Box.createHorizontalGlue());
        add(prefixLabel);
        add(valueLabel);
        add(suffixLabel);
        add(Box.createHorizontalGlue());
    }

    @Override
    public void setFont(final Font font) {
        super.setFont(font);
        // Swing's panel constructor can call setFont before this class's fields are assigned, so
        // the labels may still be null here.
        if (prefixLabel == null) {
            return;
        }
        // Each label gets a bold font three points larger than the given one, capped at 36: a
        // 12-point font gives 15, and a 35-point font gives 36.
        final Font boldFont = FontFactory.deriveFontBySizeAndStyle(
                font, Math.min(font.getSize() + 3, 36), FontStyle.STYLE_BOLD);

        prefixLabel.setFont(boldFont);
        valueLabel.setFont(boldFont);
        suffixLabel.setFont(boldFont);
    }

    public void applyTheme(LookSettings settings) {
        Color fg = settings.getColor("foreground");
        Color bg = settings.getColor("background");
        // If the theme's foreground equals its background, the text would vanish, so the colour is
        // adjusted for contrast first.
        if (bg.equals(fg)) {
            fg = ColorUtil.adjustForContrast(fg);
        }

        prefixLabel.setForeground(fg);
        suffixLabel.setForeground(fg);

        // The strike value uses the accent colour and is checked against the background in the
        // same way.
        fg = settings.getColor("background light accent color");
        if (bg.equals(fg)) {
            fg = ColorUtil.adjustForContrast(fg);
        }

        valueLabel.setForeground(fg);
    }
}
