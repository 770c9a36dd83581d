/*
 * Renders a one-row sample table footer of six labels, centred in a 1 by 6 grid and styled with
 * the footer font and colours from a LookSettings. Only the second and fifth cells are formatted
 * from numbers with the configured greek precision. The other four keep the fixed text given at
 * construction.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.util.SwingUtils2;
import CVS.contract.PriceCodec;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.look.settings2.NumberKey;

import java.awt.GridLayout;

import javax.swing.SwingConstants;

class FooterRow extends ComponentPanel {

    /**
     * These starting texts are the sample content; secondValue and fifthValue are overwritten in
     * styleCells.
     */
    private AutoSizeLabel firstValue = new AutoSizeLabel("-1");
    private AutoSizeLabel secondValue = new AutoSizeLabel("0.5847");
    private AutoSizeLabel thirdValue = new AutoSizeLabel("-1");
    private AutoSizeLabel fourthValue = new AutoSizeLabel("3");
    private AutoSizeLabel fifthValue = new AutoSizeLabel("-0.2899");
    private AutoSizeLabel sixthValue = new AutoSizeLabel("-1");

    public FooterRow(LookSettings source) {
        layoutCells();
        styleCells(source);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        super.destroy();
    }

    private void layoutCells() {
        firstValue.setHorizontalAlignment(SwingConstants.CENTER);
        secondValue.setHorizontalAlignment(SwingConstants.CENTER);
        thirdValue.setHorizontalAlignment(SwingConstants.CENTER);
        fourthValue.setHorizontalAlignment(SwingConstants.CENTER);
        fifthValue.setHorizontalAlignment(SwingConstants.CENTER);
        sixthValue.setHorizontalAlignment(SwingConstants.CENTER);

        // One row of six equal-width columns; the add order below decides which label sits in
        // which column.
        setLayout(new GridLayout(1, 6));

        add(firstValue);
        add(secondValue);
        add(thirdValue);
        add(fourthValue);
        add(fifthValue);
        add(sixthValue);
    }

    private void styleCells(LookSettings source) {
        // The precision setting becomes a digit character for PriceCodec; for example, 4 gives '0'
        // + 4 = '4'. Only settings from 0 to 9 map to digit characters.
        char decimals = (char) ('0' + source.getNumber(NumberKey.GREEK_DECIMALS));
        // sample values formatted with the configured greek precision
        double raw1 = 0.58472;
        double raw2 = -0.28991;

        secondValue.setText(PriceCodec.formatValue(decimals, raw1));
        fifthValue.setText(PriceCodec.formatValue(decimals, raw2));

        firstValue.setFont(source.getFont(FontKey.TABLE_FOOTER));
        secondValue.setFont(source.getFont(FontKey.TABLE_FOOTER));
        thirdValue.setFont(source.getFont(FontKey.TABLE_FOOTER));
        fourthValue.setFont(source.getFont(FontKey.TABLE_FOOTER));
        fifthValue.setFont(source.getFont(FontKey.TABLE_FOOTER));
        sixthValue.setFont(source.getFont(FontKey.TABLE_FOOTER));

        firstValue.setForeground(source.getColor(ColorKey.FOOTER_FOREGROUND));
        secondValue.setForeground(source.getColor(ColorKey.FOOTER_FOREGROUND));
        thirdValue.setForeground(source.getColor(ColorKey.FOOTER_FOREGROUND));
        fourthValue.setForeground(source.getColor(ColorKey.FOOTER_FOREGROUND));
        fifthValue.setForeground(source.getColor(ColorKey.FOOTER_FOREGROUND));
        sixthValue.setForeground(source.getColor(ColorKey.FOOTER_FOREGROUND));

        setBackground(source.getColor(ColorKey.FOOTER_BACKGROUND));
        // The row height follows the footer font: the base of 25 is scaled by that font's size, so
        // the row grows with larger fonts.
        setHeight2(SwingUtils2.scaleSize(25, source.getFont(FontKey.TABLE_FOOTER).getSize()));
    }
}
