/*
 * Shows a sample underlying selector, a label and a combo box holding only "All", laid out in one
 * row with glue between them and styled from a LookSettings.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.TransparentPanel;
import CVS.util.SwingUtils2;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;

class UnderlyingRow extends TransparentPanel {

    private AutoSizeLabel underlyingLabel = new AutoSizeLabel("Underlying");
    private TextComboBox underlyingCombo = new TextComboBox("");

    public UnderlyingRow(LookSettings source) {
        underlyingCombo.setModel(new DefaultComboBoxModel<String>(new String[]{"All"}));
        buildLayout();
        applyTheme(source);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // The combo is disposed explicitly before the panel itself is destroyed.
        underlyingCombo.dispose();
        super.destroy();
    }

    private void buildLayout() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(underlyingLabel);
        add(Box.createHorizontalGlue());
        add(underlyingCombo);
    }

    private void applyTheme(LookSettings source) {
        underlyingLabel.setFont(source.getFont(FontKey.LABELS));
        underlyingLabel.setForeground(source.getColor(ColorKey.FOREGROUND));

        Font sample = source.getFont(FontKey.FIELDS);
        underlyingCombo.setFont(sample);

        // The combo uses the same 100 by 25 base as the delta and theta fields, scaled by the
        // field font's size, so both preview inputs follow one sizing rule.
        Dimension size = SwingUtils2.scaleDimension(new Dimension(100, 25), sample.getSize());
        underlyingCombo.applySize(size);
    }
}
