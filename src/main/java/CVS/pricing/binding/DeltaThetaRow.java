/*
 * Shows a read-only sample of the delta and theta summary fields, styled from a LookSettings: two
 * labels above two fields, with glue pushing each pair to opposite edges. The constructor builds
 * the layout and then applies fonts, colours, sizes and sample text once. The row does not react
 * to later settings changes by itself.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.util.SwingUtils2;
import CVS.contract.PriceCodec;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.look.settings2.NumberKey;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTextField;

class DeltaThetaRow extends TransparentPanel {

    private AutoSizeLabel deltaLabel = new AutoSizeLabel("Delta");
    private JTextField deltaField = new JTextField("");
    private AutoSizeLabel thetaLabel = new AutoSizeLabel("Theta");
    private JTextField thetaField = new JTextField("");

    public DeltaThetaRow(LookSettings source) {
        buildLayout();
        applyTheme(source);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        super.destroy();
    }

    private void buildLayout() {
        TransparentPanel labelPanel = new TransparentPanel();
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
        labelPanel.add(deltaLabel);
        labelPanel.add(Box.createHorizontalGlue());
        labelPanel.add(thetaLabel);

        TransparentPanel fieldPanel = new TransparentPanel();
        fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.X_AXIS));
        fieldPanel.add(deltaField);
        fieldPanel.add(Box.createHorizontalGlue());
        fieldPanel.add(thetaField);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(labelPanel);
        add(Box.createVerticalStrut(5));
        add(fieldPanel);
    }

    private void applyTheme(LookSettings source) {
        deltaLabel.setFont(source.getFont(FontKey.LABELS));
        deltaLabel.setForeground(source.getColor(ColorKey.FOREGROUND));
        thetaLabel.setFont(source.getFont(FontKey.LABELS));
        thetaLabel.setForeground(source.getColor(ColorKey.FOREGROUND));

        Font sample = source.getFont(FontKey.FIELDS);
        // The base size of 100 by 25 is scaled by the field font's size, so larger fonts get
        // larger fields.
        Dimension size = SwingUtils2.scaleDimension(new Dimension(100, 25), sample.getSize());
        // Turns the decimals setting into the digit character PriceCodec takes; for example, 2
        // gives '0' + 2 = '2'. Only settings from 0 to 9 map to digit characters.
        char decimals = (char) ('0' + source.getNumber(NumberKey.GREEK_DECIMALS));
        // sample totals shown in the preview
        double raw1 = -11.81312;
        deltaField.setEditable(false);
        deltaField.setHorizontalAlignment(JTextField.RIGHT);
        deltaField.setFont(sample);
        // Minimum, maximum and preferred sizes are all the same, so the BoxLayout neither
        // stretches nor shrinks the field.
        deltaField.setMinimumSize(size);
        deltaField.setMaximumSize(size);
        deltaField.setPreferredSize(size);
        // The negative and positive summary colours match the signs of the two sample values, so
        // the preview shows both colour settings.
        deltaField.setForeground(source.getColor(ColorKey.SUMMARY_NEGATIVE));
        deltaField.setText("~ " + PriceCodec.formatValue(decimals, raw1));

        double raw2 = 0.70225;
        thetaField.setEditable(false);
        thetaField.setHorizontalAlignment(JTextField.RIGHT);
        thetaField.setFont(sample);
        thetaField.setMinimumSize(size);
        thetaField.setMaximumSize(size);
        thetaField.setPreferredSize(size);
        thetaField.setForeground(source.getColor(ColorKey.SUMMARY_POSITIVE));
        thetaField.setText("~ " + PriceCodec.formatValue(decimals, raw2));
    }
}
